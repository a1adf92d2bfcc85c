// Stand-in for the Paper server: loads the plug-in from plugin.yml as the server does and plays the
// players' part, one line of standard input at a time until "stop".
package host;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.Yaml;

public class ConsoleHost extends Server {

    private final CommandSender console = message -> System.out.println(plain(message));
    private final File pluginsFolder;
    private JavaPlugin plugin;
    private final Map<String, Player> left = new HashMap<>();

    public ConsoleHost(File pluginsFolder) { this.pluginsFolder = pluginsFolder; }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost(new File("plugins"));
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            host.run(line);
        }
        host.stop();
    }

    /** Creates the main class that plugin.yml names, gives it plugins/<name>/ and enables it. */
    public JavaPlugin start() throws Exception {
        Bukkit.setServer(this);
        PluginMeta meta;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            meta = new PluginMeta(new Yaml().load(in));
        }
        plugin = (JavaPlugin) Class.forName(meta.getMainClass()).getConstructor().newInstance();
        plugin.init(this, meta, new File(pluginsFolder, meta.getName()));
        System.out.println("Enabling " + meta.getName() + " v" + meta.getVersion());
        onMain(() -> getPluginManager().enablePlugin(plugin));
        return plugin;
    }

    public void stop() throws InterruptedException {
        onMain(() -> getPluginManager().disablePlugin(plugin));
    }

    /** Handles one console line and returns when all that it started has finished. */
    public void run(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command != null && command.getExecutor() != null) {
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            onMain(() -> command.getExecutor().onCommand(console, command, words[0], args));
        } else if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
        } else if (words.length > 1 && players.containsKey(words[1])) {
            onMain(() -> playerCommand(players.get(words[1]), words));
        } else {
            System.out.println("Unknown command or player: " + line);
        }
    }

    /** Pre-login on an async thread; if admitted, the player joins on the main thread as it left, or new. */
    private void join(String name) throws InterruptedException {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        getScheduler().runTaskAsynchronously(plugin, () -> {
            AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(uuid);
            getPluginManager().callEvent(login);
            if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                System.out.println(name + " was kicked: " + plain(login.kickMessage()));
                return;
            }
            getScheduler().runTask(plugin, () -> {
                // A name that quit earlier in this host gets back the same object with all its
                // state, and otherwise gets a new one with defaults, so after a restart nothing is
                // remembered. A Paper server instead loads the player's saved state from its own
                // world files.
                Player player = left.getOrDefault(name, new Player(name, uuid));
                players.put(name, player);
                System.out.println(name + " joined the game");
                getPluginManager().callEvent(new PlayerJoinEvent(player));
            });
        });
        getScheduler().waitForTasks();
    }

    private void playerCommand(Player player, String[] words) {
        switch (words[0]) {
            case "quit" -> {
                getPluginManager().callEvent(new PlayerQuitEvent(player));
                left.put(player.getName(), players.remove(player.getName()));
                System.out.println(player.getName() + " left the game");
            }
            case "give" -> add(player.getInventory(), words);
            case "ender" -> add(player.getEnderChest(), words);
            case "effect" -> player.addPotionEffect(new PotionEffect(
                    PotionEffectType.getByName(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]), false, true, true));
            case "set" -> set(player, words[2], words[3]);
            case "show" -> System.out.println(player.getName() + ": inventory " + slots(player.getInventory())
                    + " ender-chest " + slots(player.getEnderChest()) + " health " + player.getHealth()
                    + " absorption " + player.getAbsorptionAmount() + " food " + player.getFoodLevel()
                    + " saturation " + player.getSaturation() + " xp " + player.calculateTotalExperiencePoints()
                    + " fire " + player.getFireTicks() + " gamemode " + player.getGameMode()
                    + " effects " + player.getActivePotionEffects());
            default -> System.out.println("Unknown command: " + words[0]);
        }
    }

    private static void set(Player player, String field, String value) {
        switch (field) {
            case "health" -> player.setHealth(Double.parseDouble(value));
            case "absorption" -> player.setAbsorptionAmount(Double.parseDouble(value));
            case "food" -> player.setFoodLevel(Integer.parseInt(value));
            case "saturation" -> player.setSaturation(Float.parseFloat(value));
            case "xp" -> player.setExperienceLevelAndProgress(Integer.parseInt(value));
            case "fire" -> player.setFireTicks(Integer.parseInt(value));
            case "gamemode" -> player.setGameMode(GameMode.valueOf(value.toUpperCase()));
        }
    }

    private static void add(Inventory inventory, String[] words) {
        ItemStack[] items = inventory.getContents();
        items[Arrays.asList(items).indexOf(null)] = new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3]));
        inventory.setContents(items);
    }

    private static String slots(Inventory inventory) {
        ItemStack[] items = inventory.getContents();
        StringJoiner filled = new StringJoiner(", ", "[", "]");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) filled.add(slot + "=" + items[slot]);
        }
        return filled.toString();
    }

    /**
     * Waits until the scheduler has run every task, so each line's work is done before the next
     * line. On a Paper server, runTask returns at once and the task runs on a later tick.
     */
    private void onMain(Runnable task) throws InterruptedException {
        getScheduler().runTask(plugin, task);
        getScheduler().waitForTasks();
    }

    private static String plain(Component message) { return PlainTextComponentSerializer.plainText().serialize(message); }
}
