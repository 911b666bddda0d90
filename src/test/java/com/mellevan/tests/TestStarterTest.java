/*
 * Exercises TestStarter's main both in a child JVM and in-process. The first test launches it with
 * the current Java binary and class path, reads its merged output until the iteration 0 line
 * appears, kills the process and expects the write_table count unchanged. The second captures
 * System.out to check the message for too few arguments, then expects a non-numeric port to raise
 * NumberFormatException.
 */
package com.mellevan.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class TestStarterTest {
  @Test @Timeout(120) void programCompletesAnIterationThroughPgpool() throws Exception {
    long before = PgpoolSettings.writeTableRows();
    List<String> command = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), TestStarter.class.getName()));
    command.addAll(Arrays.asList(PgpoolSettings.arguments()));
    // Merging stderr into stdout lets one reader drain both, so the child cannot stall on an
    // unread error pipe.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    boolean done = false;
    try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      // Stops at the marker line or end of output; if the child exits first, done stays false and
      // the test fails.
      for (String line; !done && (line = out.readLine()) != null; ) {
        done = line.equals("Iteration '0' done");
      }
    } finally {
      // Destroy runs even after success so the child never outlives the test, and the wait is
      // capped at 30 seconds.
      process.destroy();
      process.waitFor(30, TimeUnit.SECONDS);
    }
    assertTrue(done);
    assertEquals(before, PgpoolSettings.writeTableRows());
  }

  @Test void badArguments() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      // Drops the fifth argument, the password, so main should report missing parameters without
      // starting an iteration.
      TestStarter.main(Arrays.copyOf(PgpoolSettings.arguments(), 4));
    } finally {
      System.setOut(stdout);
    }
    assertTrue(out.toString().contains("required parameters not passed"));
    assertFalse(out.toString().contains("Start test iteration"));

    String[] args = PgpoolSettings.arguments();
    args[1] = "port";
    assertThrows(NumberFormatException.class, () -> TestStarter.main(args));
  }
}
