/*
 * Static holder for every configuration value, filled by load from the plugin's FileConfiguration
 * and read through same-named static getters. Until load runs, the fields keep Java defaults of
 * null, zero and false, so load must come first, as in onEnable and the reload command. Each key
 * has a fallback that is used when the key is absent. The MiniMessage instance and the prefix are
 * built once when the class loads and are not touched by load.
 */
package io.github.eldeno.playerdatabridge.config;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;

public class Settings {

    public static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    /**
     * Built once, so a config reload never changes the prefix.
     */
    public static final Component PREFIX =
            MINI_MESSAGE.deserialize("<dark_gray>[</dark_gray><gradient:#00F2FE:#4FACFE>PlayerDataBridge</gradient><dark_gray>]</dark_gray> ");

    private static String dbHost;
    private static int dbPort;
    private static String dbDatabase;
    private static String dbUsername;
    private static String dbPassword;
    private static int dbMaxPoolSize;

    private static boolean moduleInventory;
    private static boolean moduleEnderChest;
    private static boolean moduleHealthFood;
    private static boolean moduleExperience;
    private static boolean modulePotionEffects;
    private static boolean moduleFireTicks;
    private static boolean moduleGameMode;

    /**
     * In seconds; a negative value disables the auto-save timer.
     */
    private static int autoSaveIntervalSeconds;

    /**
     * Number of reads load makes on a row still marked not ready; with the defaults of 3 and 100
     * ms that is three reads with two 100 ms sleeps, about 200 ms, before giving up, and a value
     * of 0 or less makes load fail without querying.
     */
    private static int dataLockMaxRetryAttempts;
    private static int dataLockRetryIntervalMs;
    /**
     * Age after which a not-ready row is taken anyway; the default 15 becomes 15000 ms in load.
     */
    private static int dataLockExpirationThresholdSeconds;

    private static String messageReloadConfig;
    private static String messageCheckVersion;
    private static String messageKickError;

    /**
     * Called again on reload, overwriting every field; getInt and getBoolean also fall back to the
     * default when the stored value has the wrong type.
     */
    public static void load(FileConfiguration config) {
        dbHost = config.getString("database.host", "127.0.0.1");
        dbPort = config.getInt("database.port", 3306);
        dbDatabase = config.getString("database.database", "playerdatabridge");
        dbUsername = config.getString("database.username", "root");
        dbPassword = config.getString("database.password", "");
        dbMaxPoolSize = config.getInt("database.max-pool-size", 10);

        moduleInventory = config.getBoolean("modules.inventory", true);
        moduleEnderChest = config.getBoolean("modules.ender-chest", true);
        moduleHealthFood = config.getBoolean("modules.health-and-food", true);
        moduleExperience = config.getBoolean("modules.experience", true);
        modulePotionEffects = config.getBoolean("modules.potion-effects", true);
        moduleFireTicks = config.getBoolean("modules.fire-ticks", true);
        moduleGameMode = config.getBoolean("modules.game-mode", true);

        autoSaveIntervalSeconds = config.getInt("auto-save-interval-seconds", 300);

        dataLockMaxRetryAttempts = config.getInt("data-lock.max-retry-attempts", 3);
        dataLockRetryIntervalMs = config.getInt("data-lock.retry-interval-ms", 100);
        dataLockExpirationThresholdSeconds = config.getInt("data-lock.expiration-threshold-seconds", 15);

        // These messages are MiniMessage templates; the version template expects the <version> and
        // <server_version> placeholders supplied by the command.
        messageReloadConfig = config.getString("messages.reload-config", "<green>Configuration successfully reloaded.</green>");
        messageCheckVersion = config.getString("messages.check-version", "<gray>You are running version <white><version></white> (<white><server_version></white>).</gray>");
        messageKickError = config.getString("messages.kick-error", "<red>An error occurred while loading your player data. Please try reconnecting.</red>");
    }

    public static String dbHost() { return dbHost; }

    public static int dbPort() { return dbPort; }

    public static String dbDatabase() { return dbDatabase; }

    public static String dbUsername() { return dbUsername; }

    public static String dbPassword() { return dbPassword; }

    public static int dbMaxPoolSize() { return dbMaxPoolSize; }

    public static boolean moduleInventory() { return moduleInventory; }

    public static boolean moduleEnderChest() { return moduleEnderChest; }

    public static boolean moduleHealthFood() { return moduleHealthFood; }

    public static boolean moduleExperience() { return moduleExperience; }

    public static boolean modulePotionEffects() { return modulePotionEffects; }

    public static boolean moduleFireTicks() { return moduleFireTicks; }

    public static boolean moduleGameMode() { return moduleGameMode; }

    public static int autoSaveIntervalSeconds() { return autoSaveIntervalSeconds; }

    public static int dataLockMaxRetryAttempts() { return dataLockMaxRetryAttempts; }

    public static int dataLockRetryIntervalMs() { return dataLockRetryIntervalMs; }

    public static int dataLockExpirationThresholdSeconds() { return dataLockExpirationThresholdSeconds; }

    public static String messageReloadConfig() { return messageReloadConfig; }

    public static String messageCheckVersion() { return messageCheckVersion; }

    public static String messageKickError() { return messageKickError; }
}
