/*
 * Plugin entry point that stores the console sender for status messages, registers the crystal
 * item's listener and crafting recipe, and binds the give command's executor. The disable message
 * reuses the sender that onEnable stored.
 */
package dev.valsafen.endcrystalspawner;

import dev.valsafen.endcrystalspawner.command.GiveEndCrystal;
import dev.valsafen.endcrystalspawner.item.EndCrystal;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class EndCrystalSpawner extends JavaPlugin {
    public ConsoleCommandSender log;

    @Override
    public void onEnable() {
        this.log = getServer().getConsoleSender();
        this.log.sendMessage(ChatColor.GREEN + "[ECS] Plugin loading...");
        getServer().getPluginManager().registerEvents(new EndCrystal(), this);
        EndCrystal.registerRecipe();
        getCommand("giveendcrystal").setExecutor(new GiveEndCrystal());
        this.log.sendMessage(ChatColor.GREEN + "[ECS] Plugin loaded.");
    }

    @Override
    public void onDisable() {
        this.log.sendMessage(ChatColor.GREEN + "[ECS] Plugin unloaded.");

    }

}
