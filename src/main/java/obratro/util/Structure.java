/*
 * Creates the wallet folder, the wallet table, the settings table and the default settings row on
 * first start. Both methods use CREATE TABLE IF NOT EXISTS, so running them again keeps existing
 * data. The settings table's columns and the default row are built from settingsColumns, so the
 * defaults array must list its values in that same order.
 */
package obratro.util;

import java.io.File;
import java.io.IOException;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Creates the wallet and settings databases with their tables on first start.
 */
public class Structure {

  /** Settings columns in the order of their defaults in createSettings. */
  static final String[] settingsColumns = {"show_warnings", "clear_clipboard", "random_generation", "phrase_blocks",
    "secret_iteration", "enable_whitespace", "enable_ansi", "Length_minimum_min", "Length_minimum_max",
    "Length_maximum_min", "Length_maximum_max", "lower_case_min", "lower_case_max", "upper_case_min",
    "upper_case_max", "numerary_min", "numerary_max", "special_char_min", "special_char_max", "secret_key_size"};

  /**
   * Make the wallet folder and open the wallet; an encrypted wallet file throws here.
   */
  public static void createWallet() throws SQLException, IOException {
    File walletDir = new File(Db.isWindows ? Constants.walletPathOnly : Constants.walletPathOnlyUnix);
    // An existing folder skips mkdirs. Otherwise a false result from mkdirs becomes an
    // IOException, so the connect below never runs against a missing folder.
    if (!walletDir.isDirectory() && !walletDir.mkdirs()) {
      throw new IOException("Cannot create " + walletDir);
    }
    // The field is set directly rather than through Db.connectToWallet, so a connection failure
    // propagates as SQLException instead of being printed.
    Db.walletConnection = DriverManager.getConnection(Db.walletDbName(), Constants.dbUsernameWallet, Constants.dbPasswordWallet);
    // AUTO_INCREMENT(1, 1) makes account ids start at 1 and rise by 1. Refresh and the account
    // table rely on this numbering.
    Db.walletConnection.createStatement().execute("CREATE TABLE IF NOT EXISTS obratro_wallet ("
        + "account_id INT AUTO_INCREMENT(1, 1) PRIMARY KEY, address_classic VARCHAR(255), address_rs VARCHAR(255), "
        + "public_key VARCHAR(255), label VARCHAR(255), secret VARCHAR(4096), randomSalt VARCHAR(255), "
        + "randomIV VARCHAR(255), secret_iteration VARCHAR(255), secret_key_size VARCHAR(255), "
        + "share_account VARCHAR(255), account_type VARCHAR(255), created_timestamp TIMESTAMP)");
  }

  /**
   * Open the settings database, create its table and insert the default row when it is missing.
   */
  public static void createSettings() throws SQLException {
    // A failed connect is only printed, leaving settingsConnection null, so the execute below then
    // throws NullPointerException.
    Db.connectToSettings();
    StringBuilder columns = new StringBuilder("CREATE TABLE IF NOT EXISTS obratro_settings (settings_id INT PRIMARY KEY");
    for (String column : settingsColumns) {
      columns.append(", ").append(column).append(" VARCHAR(255)");
    }
    Db.settingsConnection.createStatement().execute(columns.append(")").toString());
    // A present row means settings exist, so user values are never overwritten by defaults.
    if (Db.selectFromSettings("settings_id", "obratro_settings", "settings_id", Constants.settingsId) != null) {
      return;
    }
    // There are 20 values, one per entry of settingsColumns and in the same order. Index 19 is the
    // first allowed secret key size.
    String[] defaults = {Convert.booleanToString(Constants.showWarnings), Convert.intToString(Constants.clearClipboard),
      Convert.booleanToString(Constants.randomGeneration), Convert.intToString(Constants.phraseBlocks),
      Convert.intToString(Constants.secretIteration), Convert.booleanToString(Constants.enableWhitespace),
      Convert.booleanToString(Constants.enableAnsi), Convert.intToString(Constants.lengthMinimumMin),
      Convert.intToString(Constants.lengthMinimumMax), Convert.intToString(Constants.lengthMaximumMin),
      Convert.intToString(Constants.lengthMaximumMax), Convert.intToString(Constants.lowerCaseMin),
      Convert.intToString(Constants.lowerCaseMax), Convert.intToString(Constants.upperCaseMin),
      Convert.intToString(Constants.upperCaseMax), Convert.intToString(Constants.numeraryMin),
      Convert.intToString(Constants.numeraryMax), Convert.intToString(Constants.specialCharMin),
      Convert.intToString(Constants.specialCharMax), Convert.intToString(Constants.secretKeySize[0])};
    // There is one placeholder for settings_id plus one per column, so 21 in total.
    PreparedStatement ps = Db.settingsConnection.prepareStatement("INSERT INTO obratro_settings (settings_id, "
        + String.join(", ", settingsColumns) + ") VALUES (?" + ", ?".repeat(settingsColumns.length) + ")");
    ps.setInt(1, Constants.settingsId);
    // Placeholder 1 is settings_id, so default i goes to placeholder i+2.
    for (int i = 0; i < defaults.length; i++) {
      ps.setString(i + 2, defaults[i]);
    }
    // The statement is not closed here.
    ps.executeUpdate();
  }
}
