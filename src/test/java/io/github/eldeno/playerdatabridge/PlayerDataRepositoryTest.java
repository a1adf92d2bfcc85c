/*
 * Uses PlayerDataRepository directly, with a DatabaseManager of its own beside the running
 * plug-in, on a single row. The test checks existence, loading of a missing and a saved row, and
 * deletion. Each async call must hand its result to the callback on the thread named "Server
 * thread", which the futures record together with the value.
 */
package io.github.eldeno.playerdatabridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.eldeno.playerdatabridge.database.DatabaseManager;
import io.github.eldeno.playerdatabridge.database.PlayerDataRepository;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PlayerDataRepositoryTest extends HostTest {

    @Test
    void existsLoadAndDeleteAsOtherCodeCallsThem() throws Exception {
        DatabaseManager database = new DatabaseManager();
        PlayerDataRepository repository = new PlayerDataRepository(start(), database);
        // connect creates the table if it is missing, so it runs before the first query.
        database.connect();
        UUID uuid = uuid("Repo");
        sql("DELETE FROM player_data WHERE uuid = ?", uuid.toString());
        assertFalse(repository.exists(uuid));
        CompletableFuture<String> missing = new CompletableFuture<>();
        repository.loadAsync(uuid, data -> missing.complete(Thread.currentThread().getName() + " " + data));
        // A missing row hands null to the callback.
        assertEquals("Server thread null", missing.get(5, TimeUnit.SECONDS));

        run("join Repo", "set Repo xp 5", "quit Repo");
        CompletableFuture<Boolean> exists = new CompletableFuture<>();
        repository.existsAsync(uuid, exists::complete);
        assertTrue(exists.get(5, TimeUnit.SECONDS));
        CompletableFuture<String> loaded = new CompletableFuture<>();
        // The saved experience of 5 comes from the quit that the plug-in handled.
        repository.loadAsync(uuid, data -> loaded.complete(Thread.currentThread().getName() + " " + data.experience()));
        assertEquals("Server thread 5", loaded.get(5, TimeUnit.SECONDS));

        repository.deletePlayerAsync(uuid);
        // Waits for the scheduled delete to finish before checking.
        host.getScheduler().waitForTasks();
        assertFalse(repository.exists(uuid));
        // Closes only this test's pool; the plug-in's own pool is closed when AfterEach stops the
        // host.
        database.close();
    }
}
