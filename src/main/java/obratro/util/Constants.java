/*
 * Holds the program's fixed values: wallet and settings file locations and H2 JDBC URLs (backslash
 * and forward-slash variants), database credentials, the local API endpoint, password-generation
 * bounds and character pools, fixed transaction fields, and a UTC epoch instant. The epoch is
 * computed once in the static initializer. Every field is public static final, so callers read
 * them directly and none can change at run time.
 */
package obratro.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 *
 * Project related constants stored here.
 *
 */
public final class Constants {

  public static final String obraTroVersion = "0.3.1e";

  public static final boolean loadFromDevice = false;

  //Windows path information
  public static final String walletHomePath = System.getProperty("user.home");
  /**
   * Built from the user.home system property when the class loads; the Windows variants join
   * segments with backslashes, and the Unix ones below use forward slashes.
   */
  public static final String walletPath = walletHomePath + "\\" + "obratro" + "\\" + "wallet" + "\\" + "wallet.h2.db";
  /**
   * Same location as walletPath without the .h2.db suffix; the JDBC URLs below are built from this
   * base name.
   */
  public static final String walletDirPath = walletHomePath + "\\" + "obratro" + "\\" + "wallet" + "\\" + "wallet";
  public static final String walletPathOnly = walletHomePath + "\\" + "obratro" + "\\" + "wallet";

  /**
   * DB_CLOSE_ON_EXIT=TRUE tells H2 to close the database when the JVM shuts down; the Encrypt
   * variant also passes CIPHER=AES to open the store with file encryption.
   */
  public static final String walletDbName = "jdbc:h2:" + walletDirPath + ";" + "DB_CLOSE_ON_EXIT=TRUE";
  public static final String walletDbNameEncrypt = "jdbc:h2:" + walletDirPath + ";" + "DB_CLOSE_ON_EXIT=TRUE;CIPHER=AES";

  /**
   * A relative path, so it resolves against the process working directory rather than the user
   * home.
   */
  public static final String settingsPath = "settings\\" + "settings" + ".h2.db";
  public static final String settingsDbName = "jdbc:h2:" + "settings" + "\\" + "settings" + ";" + "DB_CLOSE_ON_EXIT=TRUE";

  //UNIX path information
  public static final String walletPathUnix = walletHomePath + "/" + "obratro" + "/" + "wallet" + "/" + "wallet.h2.db";
  public static final String walletDirPathUnix = walletHomePath + "/" + "obratro" + "/" + "wallet" + "/" + "wallet";
  public static final String walletPathOnlyUnix = walletHomePath + "/" + "obratro" + "/" + "wallet";

  public static final String walletDbNameUnix = "jdbc:h2:" + walletDirPathUnix + ";" + "DB_CLOSE_ON_EXIT=TRUE";
  public static final String walletDbNameEncryptUnix = "jdbc:h2:" + walletDirPathUnix + ";" + "DB_CLOSE_ON_EXIT=TRUE;CIPHER=AES";

  public static final String settingsPathUnix = "settings/" + "settings" + ".h2.db";
  public static final String settingsDbNameUnix = "jdbc:h2:" + "settings" + "/" + "settings" + ";" + "DB_CLOSE_ON_EXIT=TRUE";

  //Hardcoded DB username and password
  public static final String dbUsernameWallet = "Key";
  public static final String dbPasswordWallet = "Stash";
  public static final String dbUsernameSettings = "Key";
  public static final String dbPasswordSettings = "Stash";

  //API server
  public static final int apiPort = 7801;
  public static final String apiHost = "127.0.0.1";
  /**
   * Host and port are repeated as literals instead of reusing apiHost and apiPort, so changing
   * those fields leaves this address unchanged.
   */
  public static final String apiAddress = "127.0.0.1" + ":" + "7801" + "/" + "obratro";

  //Default account label
  public static final String accountLabel = "No Label";
  //Minimum allowed password chars
  public static final int minPasswordChars = 8;

  public static final int closeWindows = 480;
  public static final int settingsId = 1;

  public static final boolean showWarnings = false;

  //Security
  public static final int secretIteration = 1000;
  public static final int[] secretKeySize = new int[]{128, 256};

  public static final int shareAccount = 0;
  //Account type
  public static final String[] accountType = new String[]{"Standard", "Multisignature"};

  //Default clearing of clipboard
  public static final int clearClipboard = 10;

  //Default amount of phrase blocks
  public static final int phraseBlocks = 20;

  //Password settings
  public static final boolean enableWhitespace = true;
  public static final boolean enableAnsi = false;
  public static final boolean randomGeneration = false;

  /**
   * With these bounds, any chosen minimum length (5 to 10) stays below any chosen maximum length
   * (15 to 20).
   */
  public static final int lengthMinimumMin = 5;
  public static final int lengthMinimumMax = 10;
  public static final int lengthMaximumMin = 15;
  public static final int lengthMaximumMax = 20;

  /**
   * Each character-class range runs from 0 to 20, the same value as lengthMaximumMax.
   */
  public static final int lowerCaseMin = 0;
  public static final int lowerCaseMax = 20;

  public static final int upperCaseMin = 0;
  public static final int upperCaseMax = 20;

  public static final int numeraryMin = 0;
  public static final int numeraryMax = 20;

  public static final int specialCharMin = 0;
  public static final int specialCharMax = 20;

  public static final int[] saltAndIvSize = new int[]{128, 32};

  //Network transactions
  public static final byte version = 16;
  public static final int flags = 0;

  public static final int ecBlockHeight = 153297;
  public static final long ecBlockId = -2428234447642445921l;

  public static final int payloadLength = 176;

  public static final int type = 0;
  public static final int deadline = 500;

  public static final String fileType = ".tx";

  //Alphanumeric alphabet
  public static final String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";

  //HEX alphabet
  public static final String hexAlphabet = "abcdef0123456789";

  //Password generation characters
  public static final String lCaseChars = "abcdefgijkmnopqrstwxyz";
  /**
   * lCaseChars leaves out h, l, u and v, and uCaseChars leaves out I, O, U and V.
   */
  public static final String uCaseChars = "ABCDEFGHJKLMNPQRSTWXYZ";
  public static final String numericChars = "0123456789";
  public static final String specialChars = "$@^`,|%;.~()/{}:?[]=-+_#!*{}<>'&";
  public static final String ansiChars = "\u00c6\u00d8\u00a3\u00a6\u00de\u00e4\u00a2\u00a9\u00f3\u00f0\u00d4\u00e6\u00d9\u00bb\u00fc\u00b8\u00f8\u00fb\u00cb\u00bd\u00a1\u00fe\u00c5\u00c0\u00d1\u00bf\u00b0\u00ce\u00d5\u00d0\u00f9\u00c2\u00f2\u00ee\u00e1\u00be\u00f5\u00ff\u00cd\u00a4\u00f4\u00ab\u00b9\u00d7\u00f1\u00b1\u00e7\u00c8\u00ac\u00e0\u00ef\u00c7\u00b7\u00c1\u00b5\u00ba\u00df\u00b6\u00eb\u00cc\u00db\u00af\u00da\u00ec\u00e2\u00ea\u00a8\u00fd\u00c4\u00e9\u00e8\u00f6\u00b4\u00aa\u00ca\u00cf\u00a5\u00d6\u00b3\u00ae\u00a7\u00fa\u00dd\u00ed\u00d2\u00b2\u00c3\u00e5\u00f7\u00d3\u00e3\u00bc\u00dc\u00c9";

  public static final long genesisAccount = 1739068987193023818l;

  /**
   * Blank final, so the static block below must assign it exactly once.
   */
  public static final long EPOCH_BEGINNING;

  static {
    // Calendar.getInstance starts at the current instant, so every field down to MILLISECOND is
    // set explicitly; without that, the current clock's value in an unset field would end up in
    // the constant.
    Calendar epoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    epoch.set(Calendar.YEAR, 2013);
    epoch.set(Calendar.MONTH, Calendar.NOVEMBER);
    epoch.set(Calendar.DAY_OF_MONTH, 24);
    epoch.set(Calendar.HOUR_OF_DAY, 12);
    epoch.set(Calendar.MINUTE, 0);
    epoch.set(Calendar.SECOND, 0);
    epoch.set(Calendar.MILLISECOND, 0);
    // Gives milliseconds since the Unix epoch for that UTC instant, whatever the machine's default
    // time zone.
    EPOCH_BEGINNING = epoch.getTimeInMillis();
  }

}
