// Stand-in for the Minecraft launcher, written for Astral Skill Tree: starts the game and reads typed lines.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** {@code --gamedir <dir>} (default run/) and {@code --name <player>} (default Dev); one action per line; stop saves. */
public final class Launcher {
    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(option(args, "--gamedir", "run"));
        Game game = Game.open(gameDir, option(args, "--name", "Dev"), System.out::println);
        System.out.println("[game] " + game.player().getScoreboardName() + " joined a singleplayer world in " + gameDir);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && game.run(line)) {
            System.out.flush();
        }
        game.stop();
        System.out.println("[game] saved and stopped");
    }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) return args[i + 1];
        }
        return fallback;
    }

    private Launcher() {
    }
}
