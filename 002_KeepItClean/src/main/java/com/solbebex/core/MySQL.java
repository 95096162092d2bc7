/*
 * Builds a JDBC MySQL URL from host, port and database, and reuses one Connection. It opens a new
 * one through DriverManager only when none exists yet or the last one was closed.
 */
package com.solbebex.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

/**
 * One connection to jdbc:mysql://host:port/database, opened when first asked for and handed back
 * while it stays open.
 */
public class MySQL {
    private final String url;
    private final String user;
    private final String password;
    private Connection connection;

    public MySQL(Plugin plugin, String hostname, String port, String database, String username, String password) {
        this.url = "jdbc:mysql://" + hostname + ":" + port + "/" + database;
        this.user = username;
        this.password = password;
    }

    public Connection openConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(url, user, password);
        }
        return connection;
    }
}
