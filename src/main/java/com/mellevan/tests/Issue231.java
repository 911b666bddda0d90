/*
 * Connects to pgpool over JDBC and, in one transaction, runs the same prepared select on
 * write_table one hundred times with ids 0 to 99, closing each result at once, then commits; an
 * SQL error is printed and rethrown.
 */
package com.mellevan.tests;

import com.mellevan.domain.AuthData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Issue231 extends PgpoolTestSupport {
  @Override public void runTest(AuthData authData) throws Exception {
    String url = String.format("jdbc:postgresql://%s:%d/%s?loglevel=2",
        authData.getPgpoolHostname(), authData.getPgpoolPort(), authData.getDatabaseName());

    try (Connection conn = DriverManager.getConnection(url, authData.getDatabaseLogin(), authData.getDatabasePasswd())) {
      // With autocommit off, all hundred executions stay in one transaction that ends at the
      // commit below.
      conn.setAutoCommit(false);
      try (PreparedStatement stmt = conn.prepareStatement("select * from write_table where id = ? ")) {
        for (int i = 0; i < 100; i++) {
          stmt.setInt(1, i);
          stmt.executeQuery().close();
        }
      }
      conn.commit();
    } catch (SQLException ex) {
      ex.printStackTrace();
      throw ex;
    }
  }
}
