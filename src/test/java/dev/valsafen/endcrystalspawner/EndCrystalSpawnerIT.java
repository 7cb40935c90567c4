/*
 * Integration tests that start a real CraftBukkit server in-process, wait for the
 * EndCrystalSpawner plug-in to enable, and then drive it with Mockito-mocked players. Every server
 * call goes through sync, which runs the task on the server's main thread. give dispatches the
 * command and captures what reaches the mocked inventory, holding puts the first given stack in a
 * player's hand, and click fires a right-click on one fixed block and returns the new crystals.
 * The server and world persist across tests, so crystals left by earlier clicks are still present.
 */
package dev.valsafen.endcrystalspawner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.*;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import org.junit.*;
import org.mockito.ArgumentCaptor;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class EndCrystalSpawnerIT {
    private static Plugin plugin;

    @BeforeClass
    public static void startServer() throws Exception {
        Files.write(Paths.get("eula.txt"), "eula=true".getBytes());
        Files.write(Paths.get("server.properties"), ("snooper-enabled=false\nuse-native-transport=false\n"
                + "online-mode=false\nserver-ip=127.0.0.1\nserver-port=25599\nlevel-type=FLAT").getBytes());
        Main.main(new String[] {"--nojline", "--noconsole", "-P", "."});
        // Polls at most 300 times at 200 ms each, which is the one minute named in the assertion.
        // Bukkit.getServer stays null until the server object exists, so the plug-in lookup is
        // skipped until then.
        for (int tries = 0; tries < 300 && (plugin == null || !plugin.isEnabled()); tries++) {
            Thread.sleep(200);
            plugin = Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPlugin("EndCrystalSpawner");
        }
        assertTrue("the plug-in was not enabled within a minute", plugin != null && plugin.isEnabled());
    }

    private static <T> T sync(Callable<T> task) throws Exception {
        // callSyncMethod queues the task for the main thread, and the one-minute timeout keeps a
        // stalled server from hanging the test.
        return Bukkit.getScheduler().callSyncMethod(plugin, task).get(1, TimeUnit.MINUTES);
    }

    private static Player player(boolean permitted) {
        Player p = mock(Player.class);
        when(p.getInventory()).thenReturn(mock(PlayerInventory.class));
        when(p.hasPermission("ecs.give")).thenReturn(permitted);
        return p;
    }

    // What /giveendcrystal ARGS adds to P's inventory.
    private static List<ItemStack> give(Player p, String args) throws Exception {
        assertTrue(sync(() -> Bukkit.dispatchCommand(p, "giveendcrystal " + args)));
        ArgumentCaptor<ItemStack> given = ArgumentCaptor.forClass(ItemStack.class);
        // atLeast(0) lets the verify pass when addItem was never called, and the result is then an
        // empty list. Captures build up over the mock's whole life, so a second give on the same
        // player would also return the earlier stacks.
        verify(p.getInventory(), atLeast(0)).addItem(given.capture());
        return given.getAllValues();
    }

    private static Player holding(int amount, GameMode mode) throws Exception {
        Player p = player(true);
        ItemStack stack = give(p, "" + amount).get(0);
        when(p.getItemInHand()).thenReturn(stack);
        when(p.getGameMode()).thenReturn(mode);
        return p;
    }

    // The crystals that P spawns by right-clicking 10 64 -3, set to TYPE.
    private static List<EnderCrystal> click(Player p, Material type) throws Exception {
        return sync(() -> {
            World world = Bukkit.getWorlds().get(0);
            Block block = world.getBlockAt(10, 64, -3);
            block.setType(type);
            // Snapshot taken before the event: crystals spawned by earlier tests at this same
            // block are removed from the result, so only this click's crystals are counted.
            Collection<EnderCrystal> before = world.getEntitiesByClass(EnderCrystal.class);
            Bukkit.getPluginManager().callEvent(
                    new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getItemInHand(), block, BlockFace.UP));
            List<EnderCrystal> spawned = new ArrayList<>(world.getEntitiesByClass(EnderCrystal.class));
            spawned.removeAll(before);
            return spawned;
        });
    }

    @Test
    public void enableRegistersCommandAndListener() {
        // The command's executor must be some object other than the plug-in instance itself.
        assertNotSame(plugin, Bukkit.getPluginCommand("giveendcrystal").getExecutor());
        assertTrue(Arrays.stream(PlayerInteractEvent.getHandlerList().getRegisteredListeners())
                .anyMatch(listener -> listener.getPlugin() == plugin));
    }

    @Test
    public void giveHandsCrystalsToPermittedPlayer() throws Exception {
        assertEquals("[ItemStack{FIREWORK_CHARGE x 5, FIREWORK_EFFECT_META:{meta-type=FIREWORK_EFFECT, "
                + "display-name=End Crystal, lore=[ECS Plugin End Crystal]}}]", give(player(true), "5").toString());
        // An amount that does not parse, such as "five", is expected to give a single crystal.
        assertEquals(1, give(player(true), "five").get(0).getAmount());
    }

    @Test
    public void giveRefusesPlayerWithoutPermissionAndConsole() throws Exception {
        Player p = player(false);
        assertTrue(give(p, "5").isEmpty());
        verify(p).sendMessage(anyString());
        CommandSender console = mock(CommandSender.class);
        assertTrue(sync(() -> Bukkit.dispatchCommand(console, "giveendcrystal 2")));
        verify(console).sendMessage(anyString());
    }

    @Test
    public void rightClickOnObsidianSpawnsCrystalAndUsesOneUp() throws Exception {
        Player p = holding(3, GameMode.SURVIVAL);
        List<EnderCrystal> spawned = click(p, Material.OBSIDIAN);
        assertEquals(1, spawned.size());
        // Block 10 64 -3 is expected to get a crystal centred at x 10.5 and z -2.5. y is 65.5,
        // half a block above the obsidian's top face at 65.
        assertEquals(new Location(Bukkit.getWorlds().get(0), 10.5, 65.5, -2.5), spawned.get(0).getLocation());
        // This works because the mock returns the same ItemStack object every time, so the
        // plug-in's decrement from 3 to 2 shows here.
        assertEquals(2, p.getItemInHand().getAmount());
    }

    @Test
    public void rightClickRules() throws Exception {
        Player creative = holding(3, GameMode.CREATIVE);
        assertEquals(1, click(creative, Material.OBSIDIAN).size());
        assertEquals(3, creative.getItemInHand().getAmount());
        Player survival = holding(3, GameMode.SURVIVAL);
        assertTrue(click(survival, Material.STONE).isEmpty());
        assertEquals(3, survival.getItemInHand().getAmount());
        Player last = holding(1, GameMode.SURVIVAL);
        assertEquals(1, click(last, Material.OBSIDIAN).size());
        // When the last crystal is used, the plug-in is expected to clear the hand rather than
        // leave a stack of zero.
        verify(last).setItemInHand(null);
    }

    @Test
    public void recipeCraftsCrystal() throws Exception {
        ItemStack crystal = give(player(true), "1").get(0);
        String cells = "";
        for (Iterator<Recipe> it = Bukkit.recipeIterator(); it.hasNext();) {
            Recipe recipe = it.next();
            if (recipe instanceof ShapedRecipe && recipe.getResult().isSimilar(crystal)) {
                // The server renames the keys to a, b, c.
                for (char key : String.join("", ((ShapedRecipe) recipe).getShape()).toCharArray()) {
                    cells += ((ShapedRecipe) recipe).getIngredientMap().get(key).getType() + " ";
                }
            }
        }
        assertEquals("GLASS GLASS GLASS GLASS EYE_OF_ENDER GLASS GLASS GHAST_TEAR GLASS ", cells);
    }
}
