/*
 * Holds the program's shared wallet and settings connections and wraps the SQL it runs on them.
 * The connect methods choose Windows or Unix URLs from Constants, and walletClose drops the wallet
 * connection. The select, update, count and insert helpers run on whichever connection is open at
 * the time. Failures are mostly printed to stderr and turned into null, 0 or nothing, so callers
 * can't tell a failed read from a missing row.
 */
package obratro.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Static connections to the wallet and settings databases. Off Windows the Unix names of Constants
 * are used.
 */
public class Db {

  /**
   * Read once when the class loads, so every connect method uses the same Windows/Unix choice for
   * the rest of the run.
   */
  public static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");

  /**
   * Shared by every class that touches the wallet. The value is null before connecting, after a
   * failed plain connect, and after walletClose.
   */
  public static Connection walletConnection;
  public static Connection settingsConnection;

  public static String walletDbName() {
    return isWindows ? Constants.walletDbName : Constants.walletDbNameUnix;
  }

  public static String walletPath() {
    return isWindows ? Constants.walletPath : Constants.walletPathUnix;
  }

  /**
   * Open the plain wallet; a failure is printed and leaves no connection.
   */
  public static void connectToWallet() {
    try {
      walletConnection = DriverManager.getConnection(walletDbName(), Constants.dbUsernameWallet, Constants.dbPasswordWallet);
    } catch (SQLException e) {
      walletConnection = null;
      System.err.println("Connection to wallet failed: " + e.getMessage());
    }
  }

  /**
   * Open the AES encrypted wallet. H2 takes the file password, a space and the user password.
   */
  public static void connectToEncryptedWallet(String password) throws SQLException {
    String url = isWindows ? Constants.walletDbNameEncrypt : Constants.walletDbNameEncryptUnix;
    // A failure throws here and leaves walletConnection as it was before the call.
    walletConnection = DriverManager.getConnection(url, Constants.dbUsernameWallet, password + " " + Constants.dbPasswordWallet);
  }

  public static void connectToSettings() {
    try {
      settingsConnection = DriverManager.getConnection(isWindows ? Constants.settingsDbName : Constants.settingsDbNameUnix,
          Constants.dbUsernameSettings, Constants.dbPasswordSettings);
    } catch (SQLException e) {
      // settingsConnection is left as it was, so after a first failure it stays null and later
      // settings calls throw NullPointerException.
      System.err.println("Connection to settings failed: " + e.getMessage());
    }
  }

  public static void walletClose() {
    try {
      if (walletConnection != null) {
        walletConnection.close();
      }
    } catch (SQLException e) {
      System.err.println("Closing wallet failed: " + e.getMessage());
    }
    // Cleared even when close failed, so later callers always see no connection.
    walletConnection = null;
  }

  /**
   * Number of accounts in the wallet, 0 without a wallet connection.
   */
  public static int countAccountsWallet(String table) {
    if (walletConnection == null) {
      return 0;
    }
    // The table name is joined into the SQL text, so it must be a plain table name.
    try (ResultSet rs = walletConnection.createStatement().executeQuery("SELECT COUNT(*) FROM " + table)) {
      // COUNT(*) always yields exactly one row, so next() needs no check.
      rs.next();
      return rs.getInt(1);
    } catch (SQLException e) {
      System.err.println("Counting accounts failed: " + e.getMessage());
      return 0;
    }
  }

  public static String selectFromWallet(String column, String table, String idColumn, int id) {
    return select(walletConnection, column, table, idColumn, id);
  }

  public static String selectFromSettings(String column, String table, String idColumn, int id) {
    return select(settingsConnection, column, table, idColumn, id);
  }

  public static void walletUpdateSettings(int id, String column, String value) {
    update(settingsConnection, "obratro_settings", "settings_id", id, column, value);
  }

  public static void walletUpdateAccount(int id, String column, String value) {
    update(walletConnection, "obratro_wallet", "account_id", id, column, value);
  }

  /**
   * Insert a new account; created_timestamp is now.
   */
  public static void insertAccount(String... values) throws SQLException {
    // The eleven text placeholders come first and created_timestamp is last. That holds only when
    // exactly eleven values are passed: with eleven, the timestamp lands on placeholder 12.
    try (PreparedStatement ps = walletConnection.prepareStatement("INSERT INTO obratro_wallet (address_classic, address_rs, "
        + "public_key, label, secret, randomSalt, randomIV, secret_iteration, secret_key_size, share_account, account_type, "
        + "created_timestamp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
      for (int i = 0; i < values.length; i++) {
        ps.setString(i + 1, values[i]);
      }
      ps.setTimestamp(values.length + 1, new Timestamp(System.currentTimeMillis()));
      ps.executeUpdate();
    }
  }

  private static String select(Connection connection, String column, String table, String idColumn, int id) {
    // Only the id is bound as a parameter; column, table and id column names are joined into the
    // SQL text.
    try (PreparedStatement ps = connection.prepareStatement("SELECT " + column + " FROM " + table + " WHERE " + idColumn + " = ?")) {
      ps.setInt(1, id);
      ResultSet rs = ps.executeQuery();
      // Only the first row's first column is read. No matching row gives null, which
      // createSettings uses as "not yet inserted".
      return rs.next() ? rs.getString(1) : null;
    } catch (SQLException e) {
      System.err.println("Reading " + column + " failed: " + e.getMessage());
      return null;
    }
  }

  private static void update(Connection connection, String table, String idColumn, int id, String column, String value) {
    try (PreparedStatement ps = connection.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE " + idColumn + " = ?")) {
      ps.setString(1, value);
      ps.setInt(2, id);
      ps.executeUpdate();
    } catch (SQLException e) {
      // A failed update is only printed, and a missing id updates nothing without any error.
      System.err.println("Updating " + column + " failed: " + e.getMessage());
    }
  }
}
