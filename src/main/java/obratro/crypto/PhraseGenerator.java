/*
 * Builds a random secret phrase from blocks of lower case, upper case, digit and special
 * characters. Each block length and per-class count is bounded by either the stored settings or
 * the Constants defaults. generatePhrase chooses the source of bounds, joins the blocks with
 * optional spaces and returns the phrase as a char array. block draws one block's length and class
 * counts, then scatters characters at random positions. A single SecureRandom is created on first
 * use and shared by all later calls.
 */
package obratro.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;

public class PhraseGenerator {

    private static SecureRandom random;

    /**
     * Generate a secret phrase of phrase_blocks random blocks. With random_generation off the
     * defaults of Constants stand in for the stored settings.
     *
     * @return the phrase
     */
    public static char[] generatePhrase() throws NoSuchAlgorithmException, NoSuchProviderException {
        if (random == null) {
            random = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }
        boolean stored = Convert.stringToBoolean(setting("random_generation"));
        int blocks = stored ? Convert.stringToInt(setting("phrase_blocks")) : Constants.phraseBlocks;
        boolean whitespace = stored ? Convert.stringToBoolean(setting("enable_whitespace")) : Constants.enableWhitespace;
        boolean ansi = stored ? Convert.stringToBoolean(setting("enable_ansi")) : Constants.enableAnsi;
        // Layout of bounds: [0..1] is the range for a block's lower length bound, [2..3] the range
        // for its upper bound, then one min/max pair per character class at 4+2c and 5+2c.
        int[] bounds = stored ? new int[]{
            stored("Length_minimum_min"), stored("Length_minimum_max"), stored("Length_maximum_min"), stored("Length_maximum_max"),
            stored("lower_case_min"), stored("lower_case_max"), stored("upper_case_min"), stored("upper_case_max"),
            stored("numerary_min"), stored("numerary_max"), stored("special_char_min"), stored("special_char_max")}
            : new int[]{Constants.lengthMinimumMin, Constants.lengthMinimumMax, Constants.lengthMaximumMin, Constants.lengthMaximumMax,
                Constants.lowerCaseMin, Constants.lowerCaseMax, Constants.upperCaseMin, Constants.upperCaseMax,
                Constants.numeraryMin, Constants.numeraryMax, Constants.specialCharMin, Constants.specialCharMax};
        // The class order must match the min/max pairs in bounds: lower, upper, numeric, then
        // special (with ANSI characters appended when enabled).
        String[] classes = {Constants.lCaseChars, Constants.uCaseChars, Constants.numericChars,
            ansi ? Constants.specialChars + Constants.ansiChars : Constants.specialChars};
        StringBuilder phrase = new StringBuilder();
        for (int b = 0; b < blocks; b++) {
            // A space goes only between blocks, so three blocks give two spaces and the phrase
            // never starts or ends with one.
            if (b > 0 && whitespace) {
                phrase.append(' ');
            }
            phrase.append(block(bounds, classes));
        }
        char[] result = new char[phrase.length()];
        phrase.getChars(0, result.length, result, 0);
        phrase.setLength(0);
        return result;
    }

    /**
     * One block: its length between a drawn lower and upper bound, each character class within its
     * own minimum and maximum count.
     */
    private static StringBuilder block(int[] bounds, String[] classes) {
        int lower = between(bounds[0], bounds[1]);
        // If the drawn upper bound is below lower, Math.max raises it to lower, so length is never
        // below lower.
        int length = between(lower, Math.max(lower, between(bounds[2], bounds[3])));
        int[] counts = new int[classes.length];
        int total = 0;
        // Every class starts at its minimum. If the minimums already add up to more than length,
        // no characters are added and the block comes out longer than length.
        for (int c = 0; c < classes.length; c++) {
            counts[c] = bounds[4 + 2 * c];
            total += counts[c];
        }
        while (total < length) {
            int c = random.nextInt(classes.length);
            int open = 0;
            for (int o = 0; o < classes.length; o++) {
                open += counts[o] < bounds[5 + 2 * o] ? 1 : 0;
            }
            // When every class is at its maximum the loop stops, so a block can be shorter than
            // length. A drawn class that is already full just costs another draw.
            if (open == 0) {
                break;
            }
            if (counts[c] < bounds[5 + 2 * c]) {
                counts[c]++;
                total++;
            }
        }
        StringBuilder block = new StringBuilder();
        for (int c = 0; c < classes.length; c++) {
            for (int i = 0; i < counts[c]; i++) {
                // Each character is inserted at a random position, so classes are mixed, not
                // grouped. For example, counts 2, 1, 1, 0 make a 4-character block with its two
                // lower case letters in random places.
                block.insert(random.nextInt(block.length() + 1), classes[c].charAt(random.nextInt(classes[c].length())));
            }
        }
        return block;
    }

    private static int between(int min, int max) {
        // Both ends are inclusive: between(2, 6) returns 2 to 6. When max < min, the range
        // collapses to min, so between(5, 3) is always 5.
        return min + random.nextInt(Math.max(max - min, 0) + 1);
    }

    /**
     * Each call passes the column to Db.selectFromSettings with the settings table, key column and
     * Constants.settingsId, and returns the string it gets back. stored converts that string with
     * Convert.stringToInt.
     */
    private static String setting(String column) {
        return Db.selectFromSettings(column, "obratro_settings", "settings_id", Constants.settingsId);
    }

    private static int stored(String column) {
        return Convert.stringToInt(setting(column));
    }
}
