/*
 * Runs a command only for players who hold the subclass's permission. A non-player sender or a
 * player without that permission gets a red message instead, and only a permitted player reaches
 * the Player overload.
 */
package dev.valsafen.endcrystalspawner.command;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class BasePlayerCommand implements CommandExecutor {
    public abstract void onCommand(Player p, Command cmd, String label, String[] args);

    public abstract String getPermission();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "[ECS] Only players can use this command.");
        } else if (!sender.hasPermission(getPermission())) {
            sender.sendMessage(ChatColor.RED + "[ECS] You do not have permission.");
        } else {
            onCommand((Player) sender, cmd, label, args);
        }
        // Returning true in every branch, refusals included, stops Bukkit from also printing the
        // command's usage text.
        return true;
    }
}
