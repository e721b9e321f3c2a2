/*
 * Checks the start-up sequence in Loader and the password complexity meter in Complexity, both
 * through the static fields of ObraTroGUI. A fresh start must create the wallet and settings files
 * with default settings. A repeated Loader.walletStructure must keep stored values instead of
 * resetting them. The band test types passwords into the new-account field and reads back the
 * progress bar value and the label that Complexity sets.
 */
package obratro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import obratro.ObraTroGUI;
import obratro.TestWallet;
import obratro.util.Constants;
import obratro.util.Db;

import org.junit.Test;

public class LoaderTest {

    /**
     * Reads one column of the single settings row, id 1.
     */
    private static String setting(String column) {
        return Db.selectFromSettings(column, "obratro_settings", "settings_id", 1);
    }

    @Test
    public void startCreatesWalletAndDefaultSettingsAndKeepsThem() {
        TestWallet.fresh();
        assertFalse(ObraTroGUI.isWalletEncrypted);
        assertTrue(new File(Constants.walletPathUnix).isFile());
        assertTrue(new File(Constants.settingsPathUnix).isFile());
        assertEquals(0, Db.countAccountsWallet("obratro_wallet"));
        assertEquals(0, ObraTroGUI.accountTable.getRowCount());
        assertEquals("false", setting("show_warnings"));
        assertEquals("10", setting("clear_clipboard"));
        assertEquals("1000", setting("secret_iteration"));
        assertEquals("20", setting("special_char_max"));
        assertEquals("128", setting("secret_key_size"));
        // a second start keeps what is stored
        Db.walletUpdateSettings(1, "clear_clipboard", "7");
        // Runs start-up again on the existing files; the value 7 written above must survive, so
        // the defaults must not overwrite a stored row.
        Loader.walletStructure();
        assertEquals("7", setting("clear_clipboard"));
        assertFalse(ObraTroGUI.isWalletEncrypted);
    }

    /**
     * Sets the password, runs the meter and checks both outputs; the password is passed as the
     * assertion message, so a failure names its input.
     */
    private static void assertBand(String password, int value, String label) {
        ObraTroGUI.newAccountPasswordField.setText(password);
        Complexity.newAccountPasswordField();
        assertEquals(password, value, ObraTroGUI.newAccountjProgressBar.getValue());
        assertEquals(password, label, ObraTroGUI.newAccountPasswordStrengthLabel.getText());
    }

    @Test
    public void complexityBandsFollowStrengthAndEntropy() {
        // Eight lowercase letters fall in the lowest nonzero band, 25; adding upper case lifts the
        // score to 50, and adding digits and symbols lifts it to 75.
        assertBand("abcdabcd", 25, "Complexity: Weak");
        assertBand("abcdABCD", 50, "Complexity: Good");
        assertBand("abcdABCD1234!?#$", 75, "Complexity: Very good");
        assertBand("abcdefghABCDEFGH12345678!@#$%^&*", 100, "Complexity: Strong");
        // one class only and entropy 4: no band matches, the last one stays
        assertBand("abcdefghijklmnop", 100, "Complexity: Strong");
        // Five characters covering four classes still score 0, so a short length alone keeps a
        // password at Very weak.
        assertBand("aB1!x", 0, "Complexity: Very weak");
        // Empty input gives value 0 and leaves the label at its bare prefix.
        assertBand("", 0, "Complexity:");
    }
}
