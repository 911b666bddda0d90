/*
 * Builds connection settings for the tests from system properties first, then environment
 * variables, then fixed fallbacks, in the order TestStarter takes its arguments: host, port,
 * database, user, password. authData turns that array into an AuthData, optionally with another
 * database name. writeTableRows connects over JDBC with those settings and counts rows in
 * write_table, so tests can compare counts before and after a run.
 */
package com.mellevan.tests;

import com.mellevan.domain.AuthData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * Where the tests reach pgpool-II: localhost:9999, database test, user postgres, unless a system
 * property such as pgpool.port or an environment variable such as PGPOOL_PORT says otherwise.
 */
final class PgpoolSettings {
  private PgpoolSettings() {
  }

  private static String setting(String name, String fallback) {
    // A set property wins over the environment; for name "port" this reads pgpool.port, then
    // PGPOOL_PORT, and only when both are null falls back.
    String value = System.getProperty("pgpool." + name, System.getenv("PGPOOL_" + name.toUpperCase()));
    return value != null ? value : fallback;
  }

  /** The five arguments of TestStarter. */
  static String[] arguments() {
    return new String[] {setting("host", "localhost"), setting("port", "9999"), setting("database", "test"),
        setting("user", "postgres"), setting("password", "secret")};
  }

  static AuthData authData(String database) {
    String[] args = arguments();
    AuthData authData = new AuthData();
    authData.setPgpoolHostname(args[0]);
    // A non-numeric port setting makes this throw NumberFormatException.
    authData.setPgpoolPort(Integer.parseInt(args[1]));
    authData.setDatabaseName(database);
    authData.setDatabaseLogin(args[3]);
    authData.setDatabasePasswd(args[4]);
    return authData;
  }

  static AuthData authData() {
    return authData(arguments()[2]);
  }

  static long writeTableRows() throws Exception {
    AuthData authData = authData();
    String url = String.format("jdbc:postgresql://%s:%d/%s",
        authData.getPgpoolHostname(), authData.getPgpoolPort(), authData.getDatabaseName());
    try (Connection conn = DriverManager.getConnection(url, authData.getDatabaseLogin(), authData.getDatabasePasswd());
        ResultSet rs = conn.createStatement().executeQuery("select count(*) from write_table")) {
      // count(*) yields exactly one row, so the result of next is not checked.
      rs.next();
      return rs.getLong(1);
    }
  }
}
