package io.github.eldeno.playerdatabridge.database;

import io.github.eldeno.playerdatabridge.config.Settings;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The HikariCP pool. updated_at moves on every change of a row, for the stale-lock rule in load.
 */
public class DatabaseManager {

    private HikariDataSource dataSource;

    /**
     * A pool that cannot connect comes out as an SQLException.
     */
    public void connect() throws SQLException {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:mariadb://" + Settings.dbHost() + ":" + Settings.dbPort() + "/" + Settings.dbDatabase());
        config.setUsername(Settings.dbUsername());
        config.setPassword(Settings.dbPassword());
        config.setMaximumPoolSize(Settings.dbMaxPoolSize());
        try {
            dataSource = new HikariDataSource(config);
        } catch (RuntimeException e) {
            throw new SQLException("Could not open the connection pool.", e);
        }

        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS player_data (
                        uuid CHAR(36) NOT NULL PRIMARY KEY,
                        data_json LONGTEXT,
                        data_ready TINYINT NOT NULL DEFAULT 1,
                        updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
                    )
                    """);
        }
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * Does nothing when connect failed, since onDisable calls it after a failed enable.
     */
    public void close() {
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
