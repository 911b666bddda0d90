/*
 * Entry point: reads host, port, database, user and password from exactly five arguments into an
 * AuthData. It then runs the Issue271_SingleThread scenario up to ten million times, and any
 * exception ends the loop.
 */
package com.mellevan.tests;

import com.mellevan.domain.AuthData;

public class TestStarter {
  private static final int TEST_ITERATIONS = 10000000;

  public static void main(String[] args) throws Exception {
    // Any other argument count prints a message and returns without running a test.
    if (args.length != 5) {
      System.out.println("required parameters not passed");
      return;
    }

    String hostname = args[0];
    // A non-numeric port makes parseInt throw NumberFormatException.
    int pgport = Integer.parseInt(args[1]);
    String database = args[2];
    String username = args[3];
    String password = args[4];

    AuthData authData = new AuthData();
    authData.setPgpoolHostname(hostname);
    authData.setPgpoolPort(pgport);
    authData.setDatabaseName(database);

    authData.setDatabaseLogin(username);
    authData.setDatabasePasswd(password);


    for(int i = 0 ; i < TEST_ITERATIONS; i++) {
      System.out.println(String.format("Start test iteration '%d'", i));
      new Issue271_SingleThread().runTest(authData);

      System.out.println(String.format("Iteration '%d' done", i));
    }
  }
}
