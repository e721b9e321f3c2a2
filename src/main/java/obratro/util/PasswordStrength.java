/*
 * Scores a password in two independent ways: by character-frequency entropy, and by how many of
 * four character classes it uses.
 */
package obratro.util;

import java.util.HashMap;
import java.util.Map;

public class PasswordStrength {

  /**
   * Returns the Shannon entropy in bits per character over the character frequencies, 0 for an
   * empty text.
   */
  public static double getShannonEntropy(String text) {
    Map<Character, Integer> counts = new HashMap<>();
    for (char ch : text.toCharArray()) {
      // counts holds each distinct character's number of occurrences.
      counts.merge(ch, 1, Integer::sum);
    }
    double entropy = 0;
    for (int count : counts.values()) {
      // Each character's share of the text. For "aab" the shares are 2/3 and 1/3, giving about
      // 0.918 bits per character. For empty text the loop never runs, so there is no division by
      // zero.
      double p = (double) count / text.length();
      entropy -= p * Math.log(p) / Math.log(2);
    }
    return entropy;
  }

  /**
   * Returns 25 for each character class present among lower case, upper case, digits and other
   * characters, so 0 to 100.
   */
  public static int checkPasswordStrength(String password) {
    boolean lower = false, upper = false, digit = false, other = false;
    for (char ch : password.toCharArray()) {
      // Each character counts toward one class only, tested in this order. Letters that are
      // neither lower nor upper case fall into "other". For example, "Abc1" scores 75.
      if (Character.isLowerCase(ch)) {
        lower = true;
      } else if (Character.isUpperCase(ch)) {
        upper = true;
      } else if (Character.isDigit(ch)) {
        digit = true;
      } else {
        other = true;
      }
    }
    return (lower ? 25 : 0) + (upper ? 25 : 0) + (digit ? 25 : 0) + (other ? 25 : 0);
  }

}
