/*
 * Runs each scenario class against pgpool with the shared settings. Two tests check how many rows
 * a scenario leaves in write_table, three only check that a run finishes without throwing, and the
 * last expects an SQLException when the scenario is pointed at the postgres database instead.
 */
package com.mellevan.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class ScenariosTest {
  /**
   * Compares write_table counts around one run; with rows 300 and 1000 rows before, the count
   * afterwards must be exactly 1300.
   */
  private static void assertInserts(long rows, PgpoolTestSupport scenario) throws Exception {
    long before = PgpoolSettings.writeTableRows();
    scenario.runTest(PgpoolSettings.authData());
    assertEquals(before + rows, PgpoolSettings.writeTableRows());
  }

  @Test void issue271SingleThreadKeepsNoRow() throws Exception {
    assertInserts(0, new Issue271_SingleThread());
  }

  @Test void issue271InsertsOneRowPerRoundUnderConcurrentSelects() throws Exception {
    assertInserts(300, new Issue271());
  }

  @Test void issue231Runs() throws Exception {
    new Issue231().runTest(PgpoolSettings.authData());
  }

  @Test void test231Z1Runs() throws Exception {
    new Test231_Z_1().runTest(PgpoolSettings.authData());
  }

  @Test void testPreparedStatementRuns() throws Exception {
    new TestPreparedStatement().runTest(PgpoolSettings.authData());
  }

  @Test void scenarioFailsWithoutWriteTable() {
    assertThrows(SQLException.class, () -> new Issue231().runTest(PgpoolSettings.authData("postgres")));
  }
}
