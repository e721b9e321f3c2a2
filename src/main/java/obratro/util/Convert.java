/*
 * Text and number conversions shared by the program. The settings helpers store ints and booleans
 * as text. getId derives an account id from a public key's SHA-256 hash, and rsAccount spells that
 * id as a Reed-Solomon address. The address has 13 data symbols and 4 parity symbols over GF(32),
 * which gmult provides.
 */
package obratro.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class Convert {

  /**
   * 32 characters, one per 5-bit symbol value, so the symbol value is the character index.
   */
  private static final String rsAlphabet = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
  /**
   * Maps each output position to a codeword index, so data and parity symbols are printed
   * interleaved rather than in codeword order.
   */
  private static final int[] rsOrder = {3, 2, 1, 0, 7, 6, 5, 4, 13, 14, 15, 16, 12, 8, 9, 10, 11};

  /**
   * Returns the decimal text of an int, as stored in the settings.
   */
  public static String intToString(int value) {
    return Integer.toString(value);
  }

  /**
   * Parses a decimal text value from the settings.
   */
  public static int stringToInt(String value) {
    return Integer.parseInt(value);
  }

  /**
   * Returns "true" or "false", as stored in the settings.
   */
  public static String booleanToString(boolean value) {
    return Boolean.toString(value);
  }

  /**
   * Parses "true" (any case) as true, anything else as false.
   */
  public static boolean stringToBoolean(String value) {
    return Boolean.parseBoolean(value);
  }

  /**
   * Returns the bytes as lower-case hex.
   */
  public static String toHexString(byte[] bytes) {
    return Hex.encodeHexString(bytes);
  }

  /**
   * Returns the account id: the first 8 bytes of SHA-256(publicKey) read as a little-endian long.
   */
  public static Long getId(byte[] publicKey) {
    byte[] hash;
    try {
      hash = MessageDigest.getInstance("SHA-256").digest(publicKey);
    } catch (NoSuchAlgorithmException ex) {
      throw new IllegalStateException(ex);
    }
    long id = 0;
    // hash[7] is shifted in first and ends up as the top byte, so hash[0..7] are read
    // little-endian. The result can be negative when hash[7] is 0x80 or more.
    for (int i = 7; i >= 0; i--) {
      id = (id << 8) | (hash[i] & 0xff);
    }
    return id;
  }

  /**
   * Returns the Reed-Solomon address "NXT-XXXX-XXXX-XXXX-XXXXX" of an account id, which is read
   * as an unsigned 64-bit number.
   */
  public static String rsAccount(Long id) {
    int[] c = new int[17];
    // 13 symbols of 5 bits span 65 bits, and >>> shifts in zeros, so symbol 12 holds only the top
    // 4 bits of the id.
    for (int i = 0; i < 13; i++) {
      c[i] = (int) ((id >>> (5 * i)) & 31);
    }
    int p0 = 0, p1 = 0, p2 = 0, p3 = 0;
    // The parity symbols come from a shift register run from the highest data symbol down, which
    // yields the remainder of dividing the data polynomial by the code's generator.
    for (int i = 12; i >= 0; i--) {
      int fb = c[i] ^ p3;
      p3 = p2 ^ gmult(30, fb);
      p2 = p1 ^ gmult(6, fb);
      p1 = p0 ^ gmult(9, fb);
      p0 = gmult(17, fb);
    }
    c[13] = p0;
    c[14] = p1;
    c[15] = p2;
    c[16] = p3;
    StringBuilder rs = new StringBuilder("NXT-");
    for (int i = 0; i < 17; i++) {
      rs.append(rsAlphabet.charAt(c[rsOrder[i]]));
      // The dashes after outputs 3, 7 and 11 group the 17 characters as 4-4-4-5.
      if (i == 3 || i == 7 || i == 11) {
        rs.append('-');
      }
    }
    return rs.toString();
  }

  // Multiplication in GF(32) with field polynomial x^5 + x^2 + 1.
  private static int gmult(int a, int b) {
    int r = 0;
    // Shift-and-add: a is doubled for each bit of b, and any x^5 overflow is reduced with 0x25.
    // For example, gmult(2, 16) shifts a to 32, reduces it to 5, and returns 5, since x^5 = x^2 +
    // 1.
    for (; b != 0; b >>= 1) {
      if ((b & 1) != 0) {
        r ^= a;
      }
      a <<= 1;
      if ((a & 32) != 0) {
        a ^= 0x25;
      }
    }
    return r;
  }

}
