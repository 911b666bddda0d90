package com.mellevan.tests;

import com.mellevan.domain.AuthData;

/**
 * A scenario against pgpool that fails by throwing from runTest.
 */
public abstract class PgpoolTestSupport {
  public abstract void runTest(AuthData authData) throws Exception;
}
