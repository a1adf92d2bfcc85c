/*
 * Reads and writes the player_data table, one row per UUID holding serialized JSON and a
 * data_ready flag that works as a write lock. save clears the flag, upserts the JSON and sets the
 * flag again. load re-reads a row whose flag is clear until the retry limit runs out, unless the
 * row's updated_at is older than the expiration threshold. Blocking methods run on the caller's
 * thread with a connection from DatabaseManager; the Async variants run them on Bukkit's async
 * scheduler and hand any callback result back on the main thread.
 */
package io.github.eldeno.playerdatabridge.database;

import io.github.eldeno.playerdatabridge.PlayerDataBridge;
import io.github.eldeno.playerdatabridge.config.Settings;
import io.github.eldeno.playerdatabridge.model.LoadResult;
import io.github.eldeno.playerdatabridge.model.PlayerData;
import io.github.eldeno.playerdatabridge.util.Serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;

public class PlayerDataRepository {

    private final PlayerDataBridge plugin;
    private final DatabaseManager database;

    public PlayerDataRepository(PlayerDataBridge plugin, DatabaseManager database) {
        this.plugin = plugin;
        this.database = database;
    }

    /**
     * Returns false both for a missing row and for a database error, which is only logged, so
     * callers cannot tell the two apart.
     */
    public boolean exists(UUID uuid) {
        String sql = "SELECT 1 FROM player_data WHERE uuid = ?";
        try (Connection connection = database.getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, uuid.toString());
                try (ResultSet result = statement.executeQuery()) {
                    return result.next();
                }
            }
        } catch (SQLException e) {
            plugin.getComponentLogger().error(Component.text("Database error occurred while looking up player.").color(NamedTextColor.RED));
        }

        return false;
    }

    /**
     * The lookup runs off-thread and the callback runs back on the main thread, where Bukkit state
     * may be touched.
     */
    public void existsAsync(UUID uuid, Consumer<Boolean> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            boolean exists = exists(uuid);
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(exists));
        });
    }

    public void saveAsync(UUID uuid, PlayerData data) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> save(uuid, data));
    }

    /**
     * For a new player the flag update matches no rows and the insert creates the row already
     * marked ready; the upsert relies on uuid being a unique key.
     */
    public void save(UUID uuid, PlayerData data) {
        try (Connection connection = database.getConnection()) {
            // Mark the row as not ready so loaders wait until the write below finishes
            try (PreparedStatement updateStatement = connection.prepareStatement("UPDATE player_data SET data_ready = 0 WHERE uuid = ?")) {
                updateStatement.setString(1, uuid.toString());
                updateStatement.executeUpdate();
            }

            String sql = """
                    INSERT INTO player_data (uuid, data_json, data_ready)
                    VALUES (?, ?, 1)
                    ON DUPLICATE KEY UPDATE
                        data_json = VALUES(data_json),
                        data_ready = 1
                    """;
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, uuid.toString());
                statement.setString(2, Serializer.serialize(data));
                statement.executeUpdate();
            }
        } catch (SQLException e) {
            plugin.getComponentLogger().error(Component.text("Database error occurred while saving player data.").color(NamedTextColor.RED));
        }
    }

    /**
     * A missing row gives success with null data, meaning a new player, while failure means a
     * timeout, interruption or SQL error.
     */
    public LoadResult load(UUID uuid) {
        try (Connection connection = database.getConnection()) {
            int attempts = 0;
            // One connection is held across every retry, and each pass prepares the query again.
            while (attempts < Settings.dataLockMaxRetryAttempts()) {
                try (PreparedStatement statement = connection.prepareStatement("SELECT data_json, data_ready, updated_at FROM player_data WHERE uuid = ?")) {
                    statement.setString(1, uuid.toString());
                    try (ResultSet result = statement.executeQuery()) {
                        if (!result.next()) {
                            return LoadResult.success(null);
                        }

                        int dataReady = result.getInt("data_ready");
                        if (dataReady == 0) {
                            // A save is in progress; take the data anyway once the lock is older than the threshold
                            Timestamp updatedAt = result.getTimestamp("updated_at");
                            // A null updated_at never counts as stale, so only the retry limit
                            // ends the wait.
                            if (updatedAt != null) {
                                long lockAgeMs = System.currentTimeMillis() - updatedAt.getTime();
                                // Example: with a 15 second threshold and a lock set 16 s ago,
                                // 16000 > 15000, so the stored JSON is returned as it stands.
                                if (lockAgeMs > Settings.dataLockExpirationThresholdSeconds() * 1000L) {
                                    plugin.getComponentLogger().warn(Component.text("Overriding stale data lock for " + uuid + ".").color(NamedTextColor.YELLOW));
                                    String json = result.getString("data_json");
                                    return LoadResult.success(json != null ? Serializer.deserialize(json) : null);
                                }
                            }

                            attempts++;
                            if (attempts >= Settings.dataLockMaxRetryAttempts()) {
                                plugin.getComponentLogger().error(Component.text("Data lock timed out for " + uuid + ".").color(NamedTextColor.RED));
                                return LoadResult.failure();
                            }

                            // Sleeps on the calling thread, which is why callers on the main
                            // thread go through loadAsync.
                            Thread.sleep(Settings.dataLockRetryIntervalMs());
                            continue;
                        }

                        String json = result.getString("data_json");
                        return LoadResult.success(json != null ? Serializer.deserialize(json) : null);
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getComponentLogger().error(Component.text("Database error occurred while loading player " + uuid + ".").color(NamedTextColor.RED));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return LoadResult.failure();
    }

    /**
     * Failure and a missing row both reach onLoaded as null, so the callback cannot distinguish
     * them.
     */
    public void loadAsync(UUID uuid, Consumer<PlayerData> onLoaded) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            LoadResult result = load(uuid);
            PlayerData playerData = result.failed() ? null : result.data();
            Bukkit.getScheduler().runTask(plugin, () -> onLoaded.accept(playerData));
        });
    }

    /**
     * No callback and no result; an error is only logged.
     */
    public void deletePlayerAsync(UUID uuid) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "DELETE FROM player_data WHERE uuid = ?";
            try (Connection connection = database.getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, uuid.toString());
                statement.executeUpdate();
            } catch (SQLException e) {
                plugin.getComponentLogger().error(Component.text("Database error occurred while deleting player.").color(NamedTextColor.RED));
            }
        });
    }
}
