/*
 * Opens a pgpool connection with autocommit off and reuses prepared statements many times in one
 * transaction. A pg_type lookup, joined against the current schema search path, runs 100 times
 * with type names from "1230" (k=0) to "12399" (k=99). Then select current_schema() runs 10 times,
 * and the transaction commits. SQL errors are printed and rethrown.
 */
package com.mellevan.tests;

import com.mellevan.domain.AuthData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TestPreparedStatement extends PgpoolTestSupport {
  @Override public void runTest(AuthData authData) throws Exception {
    String url = String.format("jdbc:postgresql://%s:%d/%s",
        authData.getPgpoolHostname(),
        authData.getPgpoolPort(),
        authData.getDatabaseName());

    // The loop bound is 1, so only one connection is opened.
    for(int i = 0; i < 1; i++) {
      try (Connection conn = DriverManager.getConnection(url, authData.getDatabaseLogin(), authData.getDatabasePasswd())) {
        conn.setAutoCommit(false);

        List<String> reqs = new ArrayList<>();
        reqs.add("SELECT  typtype   FROM pg_catalog.pg_type   LEFT   JOIN (select ns.oid as nspoid, ns.nspname, r.r           from pg_namespace as ns           join ( select s.r, (current_schemas(false))[s.r] as nspname                    from generate_series(1, array_upper(current_schemas(false), 1)) as s(r) ) as r          using ( nspname )        ) as sp     ON sp.nspoid = typnamespace  WHERE typname = ?  ORDER BY sp.r, pg_type.oid DESC LIMIT 1");

        for (String request : reqs) {
          try (PreparedStatement stmt = conn.prepareStatement(request)) {
            // The driver cancels any single execution that takes longer than 30 seconds.
            stmt.setQueryTimeout(30);
            for (int k = 0; k < 100 ; k++) {
              stmt.setString(1, "123" + k);
              stmt.executeQuery().close();
            }
          }
        }

        try (PreparedStatement stmt = conn.prepareStatement("select current_schema()")) {
          stmt.setQueryTimeout(30);
          for (int j = 0; j < 10; j++) {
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
}
