/*
 * Player command that adds the plugin's crystal items to the sender's inventory, in the amount
 * given by the first argument.
 */
package dev.valsafen.endcrystalspawner.command;

import dev.valsafen.endcrystalspawner.item.EndCrystal;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;

public class GiveEndCrystal extends BasePlayerCommand {
    @Override
    public void onCommand(Player p, Command cmd, String label, String[] args) {
        try {
            p.getInventory().addItem(EndCrystal.createStack(Integer.parseInt(args[0])));
        } catch (Exception ignored) {
            p.getInventory().addItem(EndCrystal.createStack());
        }
    }

    @Override
    public String getPermission() {
        return "ecs.give";
    }
}
