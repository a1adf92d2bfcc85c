/*
 * Checks the plug-in's life cycle through the console host: enabling with and without a database,
 * the auto-save timer, saving on disable, and the replies of the pdb command. Each test starts its
 * own host, sometimes after replacing values in the bundled config, and reads the table directly
 * through sql.
 */
package io.github.eldeno.playerdatabridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PlayerDataBridgeTest extends HostTest {

    private static final String USAGE = "[PlayerDataBridge] /pdb reload\n[PlayerDataBridge] /pdb version\n";

    @Test
    void enableWritesConfigCreatesTableAndRegistersCommandAndListener() throws Exception {
        // Dropping the table means enabling must create it; the count of 0 below then proves it
        // exists and that join alone writes no row.
        sql("DROP TABLE IF EXISTS player_data");
        start();
        String out = run("pdb version", "join Enable");
        assertTrue(configFile().isFile());
        assertTrue(out.contains("Database connection successful."), out);
        assertEquals(0L, sql("SELECT COUNT(*) FROM player_data"));
        assertTrue(out.contains("You are running version"), out);
        run("quit Enable");
        assertEquals(1L, sql("SELECT COUNT(*) FROM player_data"));
    }

    @Test
    void enableWithoutDatabaseDisablesThePlugin() throws Exception {
        // Port 1 makes the pool fail, so join must not be refused and pdb must be gone; the host
        // then reports "pdb version" as unknown, since its second word is no online player.
        start("port: 3306", "port: 1");
        String out = run("join NoDatabase", "pdb version");
        assertTrue(out.contains("Failed to initialize database connection. Disabling PlayerDataBridge..."), out);
        assertFalse(out.contains("was kicked"), out);
        assertTrue(out.contains("Unknown command or player: pdb version"), out);
    }

    @Test
    void autoSaveSavesOnlinePlayersEverySecond() throws Exception {
        start("auto-save-interval-seconds: 300", "auto-save-interval-seconds: 1");
        sql("DELETE FROM player_data WHERE uuid = ?", uuid("Timer").toString());
        run("join Timer");
        Thread.sleep(2500);
        host.getScheduler().waitForTasks();
        // At one save a second, 2.5 seconds give exactly two saves, and split returns one more
        // part than there are matches.
        assertEquals(2, run().split("Saved data for 1 players to database.").length - 1);
        assertEquals(1, sql("SELECT data_ready FROM player_data WHERE uuid = ?", uuid("Timer").toString()));
    }

    @Test
    void negativeIntervalDisablesAutoSave() throws Exception {
        start("auto-save-interval-seconds: 300", "auto-save-interval-seconds: -1");
        assertTrue(run().contains("Disabled auto-saving."));
    }

    @Test
    void disableSavesOnlinePlayers() throws Exception {
        start();
        sql("DELETE FROM player_data WHERE uuid = ?", uuid("Stop").toString());
        run("join Stop", "set Stop xp 77");
        host.stop();
        // Cleared so that the AfterEach hook does not stop the host a second time.
        host = null;
        // The disable message reads "player(s)", unlike the auto-save message, which reads
        // "players".
        assertTrue(run().contains("Saved data for 1 player(s) to database."));
        assertTrue(((String) sql("SELECT data_json FROM player_data WHERE uuid = ?", uuid("Stop").toString())).contains("\"experience\":77"));
    }

    @Test
    void reloadRereadsAndRecreatesTheConfig() throws Exception {
        start();
        // The file now holds only the reload message, so the reply proves the file was reread.
        Files.writeString(configFile().toPath(), "messages:\n  reload-config: Reread\n");
        assertTrue(run("pdb reload").endsWith("\n[PlayerDataBridge] Reread\n"));
        assertTrue(configFile().delete());
        // rl works as reload; with the file deleted, the default message comes back and the file
        // is written again.
        assertEquals("[PlayerDataBridge] Configuration successfully reloaded.\n", run("pdb rl"));
        assertTrue(configFile().isFile());
    }

    @Test
    void versionAndUsage() throws Exception {
        start();
        // 1.21.4 is the fixed value from the server stub's getMinecraftVersion.
        String version = "[PlayerDataBridge] You are running version 1.0.0 (1.21.4).\n";
        // ver works as version, case is ignored, and one extra word is accepted, while the line
        // below shows that two extra words give usage.
        assertTrue(run("pdb version", "pdb ver", "pdb VERSION extra").endsWith("\n" + version + version + version));
        assertEquals(USAGE + USAGE + USAGE, run("pdb", "pdb unknown", "pdb version a b"));
    }
}
