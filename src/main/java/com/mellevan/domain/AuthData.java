/*
 * Holds connection settings as plain mutable fields with getters and setters and no validation, so
 * an unset port stays 0 and unset strings stay null until a caller fills them, as
 * PgpoolSettings.authData does from its argument array.
 */
package com.mellevan.domain;

/**
 * Where and as whom a scenario connects: the pgpool host and port, the database and its login.
 */
public class AuthData {
  private String pgpoolHostname;
  private int pgpoolPort;
  private String databaseName;
  private String databaseLogin;
  /**
   * Kept as plain text and handed back unchanged by getDatabasePasswd for use as the JDBC
   * password.
   */
  private String databasePasswd;

  public String getPgpoolHostname() {
    return pgpoolHostname;
  }

  public void setPgpoolHostname(String pgpoolHostname) {
    this.pgpoolHostname = pgpoolHostname;
  }

  public int getPgpoolPort() {
    return pgpoolPort;
  }

  public void setPgpoolPort(int pgpoolPort) {
    this.pgpoolPort = pgpoolPort;
  }

  public String getDatabaseName() {
    return databaseName;
  }

  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  public String getDatabaseLogin() {
    return databaseLogin;
  }

  public void setDatabaseLogin(String databaseLogin) {
    this.databaseLogin = databaseLogin;
  }

  public String getDatabasePasswd() {
    return databasePasswd;
  }

  public void setDatabasePasswd(String databasePasswd) {
    this.databasePasswd = databasePasswd;
  }
}
