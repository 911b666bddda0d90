/*
 * Runs 50 rounds on one pgpool connection, each with a new random id. Twenty selects first require
 * that id to be absent, and a commit ends that transaction. The id is then inserted, and twenty
 * more selects must each find it or an exception is thrown. Each round ends with a rollback.
 */
package com.mellevan.tests;

import com.mellevan.domain.AuthData;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

public class Issue271_SingleThread extends PgpoolTestSupport {
  @Override public void runTest(AuthData authData) throws Exception {
    // Sends DriverManager log output to standard output.
    DriverManager.setLogWriter(new PrintWriter(System.out));

    String url = String.format("jdbc:postgresql://%s:%d/%s?loglevel=2",
        authData.getPgpoolHostname(), authData.getPgpoolPort(), authData.getDatabaseName());
    Random random = new Random(System.currentTimeMillis());

    try (Connection conn = DriverManager.getConnection(url, authData.getDatabaseLogin(),
        authData.getDatabasePasswd())) {
      for(int j = 0; j < 50; j++) {
        // Autocommit is off each round so the insert and the checking selects share one
        // transaction that the rollback can undo.
        conn.setAutoCommit(false);
        int testValue = random.nextInt();
        System.out.println("Test value " + testValue);

        try (PreparedStatement stmtSelect = conn.prepareStatement("select id from write_table where id = ?")) {
          for (int i = 0; i < 20; i++) {
            stmtSelect.setInt(1, testValue);
            try (ResultSet rs = stmtSelect.executeQuery()) {
              if (rs.next()) {
                throw new RuntimeException("This should not happen, please empty the 'write_table' and restart trhe test");
              }
            }
          }
        }

        conn.commit();

        try (PreparedStatement stmtInsert = conn.prepareStatement("insert into write_table(id) values(?)")) {
          stmtInsert.setInt(1, testValue);
          stmtInsert.execute();
          System.out.println("Value inserted");
        }

        try (PreparedStatement stmtSelect = conn.prepareStatement("select id from write_table where id = ?")) {
          for (int i = 0; i < 20; i++) {
            stmtSelect.setInt(1, testValue);
            if (!stmtSelect.executeQuery().next()) {
              throw new RuntimeException("Balanced");
            }
          }
        }

        // Rolling back drops the inserted row, so no later random id can match a kept one.
        conn.rollback();
      }
    }
  }
}
