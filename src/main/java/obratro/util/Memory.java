/*
 * Overwrites a password char array in place with NUL characters, erasing its contents.
 */
package obratro.util;

import java.util.Arrays;

public class Memory {

  public static void clearPasswordMemory(char[] checkPassword) {
    Arrays.fill(checkPassword, '\0');
  }

}
