/*
 * Defines the plugin's crystal item (a named firework charge tagged with a lore line), a shaped
 * recipe that crafts one, and a right-click listener that spends one item to spawn an ender
 * crystal entity. The listener recognises the item only by the lore text the factory writes, so
 * the two strings must stay identical.
 */
package dev.valsafen.endcrystalspawner.item;

import java.util.Collections;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class EndCrystal implements Listener {
    private static ShapedRecipe recipe;

    public static ItemStack createStack(int amount) {
        ItemStack stack = new ItemStack(Material.FIREWORK_CHARGE, amount);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName("End Crystal");
        meta.setLore(Collections.singletonList("ECS Plugin End Crystal"));
        stack.setItemMeta(meta);

        return stack;
    }
    public static ItemStack createStack() {
        return createStack(1);
    }

    @EventHandler
    public static void onClick(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Player p = event.getPlayer();
            if (p.getItemInHand().hasItemMeta()) {
                try {
                    // Named items with no lore make getLore() return null, and empty lore makes
                    // get(0) fail; the catch below turns both into a silent no-op.
                    if (Objects.equals(p.getItemInHand().getItemMeta().getLore().get(0), "ECS Plugin End Crystal")) {
                        Block b = event.getClickedBlock();
                        Location l = b.getLocation();
                        // Only obsidian or bedrock take a crystal; on any other block the item is
                        // left alone.
                        if (b.getType() == Material.OBSIDIAN || b.getType() == Material.BEDROCK) {
                            // Creative players keep the item. For other players a stack of one is
                            // cleared from the hand, and a larger stack shrinks by one.
                            if (p.getGameMode() != GameMode.CREATIVE) {
                                int amt = p.getItemInHand().getAmount();
                                if (amt == 1) {
                                    p.setItemInHand(null);
                                } else {
                                    p.getItemInHand().setAmount(amt - 1);
                                }
                            }
                            // A block's location is its lower corner, so a block at (10,64,-3)
                            // spawns the crystal at (10.5,65.5,-2.5), centred above it.
                            b.getWorld().spawnEntity(l.add(0.5, 1.5, 0.5), EntityType.ENDER_CRYSTAL);
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    public static void registerRecipe() {
        EndCrystal.recipe = new ShapedRecipe(createStack());
        // Three rows of three: glass surrounds an eye of ender, with a ghast tear in the bottom
        // middle.
        EndCrystal.recipe.shape("GGG", "GEG", "GTG");
        EndCrystal.recipe.setIngredient('G', Material.GLASS);
        EndCrystal.recipe.setIngredient('E', Material.EYE_OF_ENDER);
        EndCrystal.recipe.setIngredient('T', Material.GHAST_TEAR);

        Bukkit.addRecipe(EndCrystal.recipe);
    }
}
