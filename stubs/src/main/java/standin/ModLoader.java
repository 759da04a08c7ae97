// Stand-in for Forge's mod loading (FML), written for Astral Skill Tree: it does the game's part and no more.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mod named by META-INF/mods.toml as Forge would on a client: constructs its {@code @Mod} class, registers
 * every {@code @Mod.EventBusSubscriber} class found among its classes, and posts the registration events.
 */
public final class ModLoader {
    private static Minecraft client;
    private static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();

    /** Loads the mod and starts the client once per process; later calls return the same client. */
    public static synchronized Minecraft load(Path gameDir) {
        if (client != null) return client;
        FMLEnvironment.dist = Dist.CLIENT;
        bootstrapGame();
        String modId = modId();
        BusGroup modBus = new BusGroup();
        Class<?> modClass = null;
        for (Class<?> type : modClasses()) {
            Mod mod = type.getAnnotation(Mod.class);
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (mod != null && mod.value().equals(modId)) modClass = type;
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                SUBSCRIBERS.add(type);
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for " + modId);
        try {
            modClass.getConstructor(FMLJavaModLoadingContext.class)
                    .newInstance(new FMLJavaModLoadingContext(modBus, gameDir.resolve("config")));
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), failure);
        }
        SUBSCRIBERS.forEach(BusGroup.DEFAULT::register);
        modBus.post(new RegisterEvent(Registries.ITEM));
        client = Minecraft.start(gameDir);
        BusGroup.DEFAULT.post(new RegisterKeyMappingsEvent(client.options));
        BusGroup.DEFAULT.post(new AddGuiOverlayLayersEvent(client.hud()));
        return client;
    }

    /** The classes registered on the game bus. */
    public static List<Class<?>> subscribers() {
        return List.copyOf(SUBSCRIBERS);
    }

    /** Creates the game's own blocks, items, entity types and structures, as Minecraft's bootstrap does. */
    private static void bootstrapGame() {
        List.of(Blocks.AIR, Items.AIR, EntityType.PLAYER, Structure.VILLAGE_PLAINS);
    }

    private static Path modRoot() {
        URL declaration = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
        if (declaration == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
        try {
            return Path.of(declaration.toURI()).getParent().getParent();
        } catch (URISyntaxException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static String modId() {
        try (Reader reader = Files.newBufferedReader(modRoot().resolve("META-INF/mods.toml"), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            return mods.get(0).get("modId");
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /** Every class in the folder that holds the mod's declaration, loaded without running its static code. */
    private static List<Class<?>> modClasses() {
        Path root = modRoot();
        try (Stream<Path> files = Files.walk(root)) {
            List<Class<?>> classes = new ArrayList<>();
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
            }
            return classes;
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        } catch (ClassNotFoundException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private ModLoader() {
    }
}
