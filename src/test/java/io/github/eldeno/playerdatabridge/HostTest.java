package io.github.eldeno.playerdatabridge;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in host, as the server loads it, against MariaDB on 127.0.0.1:3306.
 */
abstract class HostTest {

    @TempDir
    File plugins;
    ConsoleHost host;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @BeforeEach
    void captureOutput() {
        System.setOut(new PrintStream(output, true));
    }

    @AfterEach
    void stopHost() throws Exception {
        if (host != null) host.stop();
        System.setOut(console);
    }

    File configFile() {
        return new File(plugins, "PlayerDataBridge/config.yml");
    }

    /** Given pairs (old, new), first writes the bundled config.yml with those replaced. */
    PlayerDataBridge start(String... replacements) throws Exception {
        if (replacements.length > 0) {
            String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
            for (int i = 0; i < replacements.length; i += 2) config = config.replace(replacements[i], replacements[i + 1]);
            configFile().getParentFile().mkdirs();
            Files.writeString(configFile().toPath(), config);
        }
        host = new ConsoleHost(plugins);
        return (PlayerDataBridge) host.start();
    }

    /** Runs console lines and returns what was printed since the last call. */
    String run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one statement; a query gives its first column of the first row, or null. */
    static Object sql(String sql, Object... values) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/playerdatabridge", "root", "");
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            if (!statement.execute()) return null;
            ResultSet result = statement.getResultSet();
            return result.next() ? result.getObject(1) : null;
        }
    }
}
