/*
 * Runs the same information_schema query for base table names twice on one pgpool connection with
 * autocommit off, committing after each run, so the second query starts a new transaction. On
 * SQLException it rolls back if the connection is still open and rethrows the error wrapped in a
 * RuntimeException.
 */
package com.mellevan.tests;

import com.mellevan.domain.AuthData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Test231_Z_1 extends PgpoolTestSupport {
  @Override public void runTest(AuthData authData) throws Exception {
    String url = String.format("jdbc:postgresql://%s:%d/%s?loglevel=2",
        authData.getPgpoolHostname(), authData.getPgpoolPort(), authData.getDatabaseName());

    try (Connection conn = DriverManager.getConnection(url, authData.getDatabaseLogin(), authData.getDatabasePasswd())) {
      try {
        conn.setAutoCommit(false);

        executeSelectStatement(conn, "select table_name from information_schema.tables it where it.table_type = 'BASE TABLE'");

        conn.commit();

        executeSelectStatement(conn, "select table_name from information_schema.tables it where it.table_type = 'BASE TABLE'");

        conn.commit();
      } catch (SQLException ex) {
        if (!conn.isClosed()) {
          conn.rollback();
        }
        throw new RuntimeException(ex);
      }
    }
  }

  /**
   * Prepares and runs the query and discards the rows; try-with-resources closes the statement
   * even when execution fails.
   */
  private void executeSelectStatement(Connection conn, String statement) throws Exception {
    try (PreparedStatement stmt = conn.prepareStatement(statement)) {
      stmt.executeQuery().close();
    }
  }
}
