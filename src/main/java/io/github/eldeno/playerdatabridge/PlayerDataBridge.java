/*
 * Plugin entry point that loads settings, opens the database and connects the repository, the
 * pending-data cache, the /pdb command and the connection listener. If the connection fails,
 * enabling stops early and the plugin disables itself, so repository and cache stay null. When the
 * auto-save interval is zero or more, a repeating main-thread task snapshots every online player
 * and queues the writes asynchronously. On disable the same snapshot is written synchronously
 * before the database is closed.
 */
package io.github.eldeno.playerdatabridge;

import io.github.eldeno.playerdatabridge.cache.PlayerDataCache;
import io.github.eldeno.playerdatabridge.command.Commandpdb;
import io.github.eldeno.playerdatabridge.config.Settings;
import io.github.eldeno.playerdatabridge.database.DatabaseManager;
import io.github.eldeno.playerdatabridge.database.PlayerDataRepository;
import io.github.eldeno.playerdatabridge.listener.PlayerConnectionListener;
import io.github.eldeno.playerdatabridge.util.Serializer;

import java.sql.SQLException;
import java.util.Collection;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerDataBridge extends JavaPlugin {

    private DatabaseManager database;
    private PlayerDataRepository repository;
    private PlayerDataCache cache;

    @Override
    public void onEnable() {
        // Writes the default file only if none exists, then re-reads it from disk so Settings sees
        // current values before anything below reads them, including the auto-save interval.
        saveDefaultConfig();
        reloadConfig();
        Settings.load(getConfig());

        database = new DatabaseManager();
        try {
            database.connect();
            getComponentLogger().info(Component.text("Database connection successful.").color(NamedTextColor.GREEN));
        } catch (SQLException e) {
            getComponentLogger()
                    .error(
                            Component.text("Failed to initialize database connection. Disabling PlayerDataBridge...")
                                    .color(NamedTextColor.RED));
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        repository = new PlayerDataRepository(this, database);
        cache = new PlayerDataCache();

        // A negative interval turns auto-save off; zero and above schedule the timer.
        if (Settings.autoSaveIntervalSeconds() < 0) {
            getComponentLogger().info(Component.text("Disabled auto-saving."));
        } else {
            // Seconds become ticks at 20 per second, used for both the first delay and the period,
            // so the default 300 gives 6000 ticks.
            Bukkit.getScheduler().runTaskTimer(
                    this,
                    this::saveAllOnlinePlayersAsync,
                    Settings.autoSaveIntervalSeconds() * 20L,
                    Settings.autoSaveIntervalSeconds() * 20L);
        }

        getCommand("pdb").setExecutor(new Commandpdb(this));
        getServer().getPluginManager().registerEvents(new PlayerConnectionListener(cache, repository), this);
    }

    @Override
    public void onDisable() {
        // A null repository means enabling stopped at the failed connection, so there is nothing
        // to save.
        if (repository != null) saveAllOnlinePlayers();
        database.close();
    }

    /**
     * Writes each player on the calling thread, so every save finishes before onDisable goes on to
     * close the database.
     */
    private void saveAllOnlinePlayers() {
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            return;
        }

        int count = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            repository.save(player.getUniqueId(), Serializer.snapshot(player));
            count++;
        }
        getComponentLogger().info(Component.text("Saved data for " + count + " player(s) to database."));
    }

    /**
     * Player state is captured on the main thread where the timer runs, and only the database
     * write goes async, so the logged count is queued saves, not finished ones.
     */
    private void saveAllOnlinePlayersAsync() {
        Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();
        if (onlinePlayers.isEmpty()) {
            return;
        }

        int count = 0;
        for (Player player : onlinePlayers) {
            repository.saveAsync(player.getUniqueId(), Serializer.snapshot(player));
            count++;
        }
        getComponentLogger().info(Component.text("Saved data for " + count + " players to database."));
    }

}
