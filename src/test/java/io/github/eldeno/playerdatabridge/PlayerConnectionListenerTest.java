/*
 * Drives join and quit through the console host and checks what the plug-in restores from the
 * player_data table. Each test deletes or overwrites its player's row first. Each stops and starts
 * a new host between quit and rejoin, and a new host has no remembered Player objects, so the
 * restored state can only come from the database.
 */
package io.github.eldeno.playerdatabridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlayerConnectionListenerTest extends HostTest {

    /**
     * Makes one change to each saved part. HEALTH_BOOST 600 1 comes before health 27 because the
     * player stub rejects health above 20 without the boost; amplifier 1 raises the limit to 24 +
     * 4 × 1 = 28.
     */
    private static final String[] CHANGES = {
        "give Steve DIAMOND 5", "give Steve BREAD 3", "ender Steve ENDER_PEARL 16", "effect Steve HEALTH_BOOST 600 1",
        "set Steve health 27", "set Steve absorption 4", "set Steve food 12", "set Steve saturation 2.5",
        "set Steve xp 1234", "effect Steve POISON 200 0", "set Steve fire 100", "set Steve gamemode creative"};

    @Test
    void quitSavesAndJoinRestoresEveryPart() throws Exception {
        start();
        sql("DELETE FROM player_data WHERE uuid = ?", uuid("Steve").toString());
        // With no row, joining must not play the restore sound.
        assertFalse(run("join Steve").contains("hears"));
        run(CHANGES);
        String before = run("show Steve");
        run("quit Steve");
        host.stop();
        start();
        // After quit the row must be marked ready.
        assertEquals(1, sql("SELECT data_ready FROM player_data WHERE uuid = ?", uuid("Steve").toString()));
        String after = run("join Steve", "show Steve");
        // The restored state must match the state shown before quit, right after the sound played
        // on restore.
        assertTrue(after.endsWith("Steve hears BLOCK_AMETHYST_BLOCK_RESONATE (volume 1.5, pitch 1.8)\n" + before), after);
    }

    @Test
    void switchedOffModulesLeaveThePartsAsTheyWere() throws Exception {
        // Replaces every ": true" in the bundled config with ": false", so every switch written
        // that way is off.
        start(": true", ": false");
        sql("DELETE FROM player_data WHERE uuid = ?", uuid("Steve").toString());
        String fresh = run("join Steve", "show Steve");
        run(CHANGES);
        run("quit Steve");
        host.stop();
        start(": true", ": false");
        // Only the show line is compared, not the lines join prints before it; with every switch
        // off, the state must equal the fresh player's.
        assertTrue(run("join Steve", "show Steve").endsWith(fresh.substring(fresh.indexOf("\nSteve:") + 1)));
    }

    @Test
    void notReadyRowIsRetriedThenRefusedUnlessStaleAndDatabaseErrorRefuses() throws Exception {
        // Raises the retry interval to 300 ms, so the timing check below expects at least two
        // intervals, 600 ms.
        start("retry-interval-ms: 100", "retry-interval-ms: 300");
        String uuid = uuid("Locked").toString();
        run("join Locked", "effect Locked SPEED 600 1", "quit Locked");
        // Marks the row not ready with a fresh updated_at, so it is not stale and join must give
        // up after retrying.
        sql("REPLACE INTO player_data (uuid, data_json, data_ready) VALUES (?, '{\"gameMode\":\"CREATIVE\"}', 0)", uuid);
        long started = System.currentTimeMillis();
        String out = run("join Locked");
        assertTrue(System.currentTimeMillis() - started >= 600, "waits two intervals");
        assertTrue(out.contains("Locked was kicked: An error occurred while loading your player data."), out);

        // Ages the row by 16 seconds so that the next join treats the lock as stale.
        sql("UPDATE player_data SET updated_at = NOW() - INTERVAL 16 SECOND WHERE uuid = ?", uuid);
        out = run("join Locked", "show Locked");
        assertTrue(out.contains("Overriding stale data lock"), out);
        // The rejoining Player object still carries SPEED from the first session. Only gameMode is
        // stored, so "effects []" shows that the restore cleared the effect, while the other
        // values are the stub's defaults.
        assertTrue(out.contains("health 20.0 absorption 0.0 food 20 saturation 5.0 xp 0 fire 0 gamemode CREATIVE effects []"), out);
        run("quit Locked");
        // The quit must have saved again, setting data_ready back to 1 and moving updated_at.
        assertEquals(1L, sql("SELECT COUNT(*) FROM player_data WHERE uuid = ? AND data_ready = 1 AND updated_at > NOW() - INTERVAL 5 SECOND", uuid));

        // With the table renamed, every query fails and join must still be refused; the finally
        // block restores the name for later tests.
        sql("RENAME TABLE player_data TO player_data_moved");
        try {
            assertTrue(run("join Broken").contains("Broken was kicked"));
        } finally {
            sql("RENAME TABLE player_data_moved TO player_data");
        }
    }
}
