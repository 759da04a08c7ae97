// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements, written for Astral Skill Tree.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/** The criteria a player has completed; completing an advancement posts AdvancementEarnEvent and is announced. */
public final class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Identifier, Set<String>> completed = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return new AdvancementProgress(holder.value().criteria(), completed.computeIfAbsent(holder.id(), id -> new LinkedHashSet<>()));
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress progress = getOrStartProgress(holder);
        boolean wasDone = progress.isDone();
        if (!holder.value().criteria().contains(criterion) || !completed.get(holder.id()).add(criterion)) return false;
        if (!wasDone && progress.isDone()) {
            if (holder.value().announceToChat()) {
                player.getServer().getPlayerList().broadcastSystemMessage(Component.translatable(
                        "chat.type.advancement." + holder.value().frame(), player.getDisplayName(), holder.value().title()));
            }
            // Only the earn event is posted here; Minecraft also hands out the advancement's
            // rewards and sends the progress to the client.
            BusGroup.DEFAULT.post(new AdvancementEvent.AdvancementEarnEvent(player, holder));
        }
        return true;
    }

    /**
     * Here progress is saved as NBT inside the player's data, while Minecraft keeps it per player
     * in a separate JSON file, with completion times.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        completed.forEach((id, criteria) -> {
            ListTag list = new ListTag();
            criteria.forEach(criterion -> {
                CompoundTag entry = new CompoundTag();
                entry.putString("Criterion", criterion);
                list.add(entry);
            });
            tag.put(id.toString(), list);
        });
        return tag;
    }

    public void load(CompoundTag tag) {
        completed.clear();
        for (String key : tag.keySet()) {
            Set<String> criteria = new LinkedHashSet<>();
            ListTag list = tag.getList(key).orElseGet(ListTag::new);
            for (int i = 0; i < list.size(); i++) criteria.add(list.getCompoundOrEmpty(i).getString("Criterion").orElse(""));
            completed.put(Identifier.parse(key), criteria);
        }
    }
}
