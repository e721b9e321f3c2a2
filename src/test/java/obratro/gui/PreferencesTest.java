/*
 * Edits every preference in the form, saves with OK and checks three things: the values reach the
 * settings row, they reappear when the form is reopened, and they drive phrase generation and the
 * parameters stored with a new account. The last step checks that the reset button restores the
 * default phrase block count in both the database and the form.
 */
package obratro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import obratro.ObraTroGUI;
import obratro.TestWallet;
import obratro.crypto.PhraseGenerator;
import obratro.util.Db;

import org.junit.Test;

public class PreferencesTest {

    private static String setting(String column) {
        return Db.selectFromSettings(column, "obratro_settings", "settings_id", 1);
    }

    @Test
    public void okStoresThePreferencesAndTheyTakeEffect() throws Exception {
        new ObraTroGUI();
        TestWallet.fresh();
        MenuItem.showPreferences();
        ObraTroGUI.showPreferencesWarningsCheckbox.setSelected(true);
        ObraTroGUI.showPreferencesRandomGenerationCheckbox.setSelected(true);
        ObraTroGUI.showPreferencesClearClipboardSpinner.setValue(5);
        ObraTroGUI.showPreferencesPhraseBlocksSpinner.setValue(3);
        ObraTroGUI.showPreferencesWhitespaceCheckbox.setSelected(false);
        ObraTroGUI.showPreferencesIterationSpinner.setValue(2000);
        ObraTroGUI.showPreferencesSpecialCharMinSpinner.setValue(2);
        // Index 1 of the key size list is stored as 256.
        ObraTroGUI.showPreferencesKeySizeComboBox.setSelectedIndex(1);
        ObraTroGUI.showPreferencesOKButton.doClick();
        assertFalse(ObraTroGUI.showPreferencesFrame.isVisible());
        assertTrue(ObraTroGUI.preferencesMenuItem.isEnabled());
        assertEquals("true", setting("show_warnings"));
        assertEquals("5", setting("clear_clipboard"));
        assertEquals("256", setting("secret_key_size"));

        // reopened, the form shows the stored values
        ObraTroGUI.showPreferencesPhraseBlocksSpinner.setValue(20);
        MenuItem.showPreferences();
        assertEquals(3, ObraTroGUI.showPreferencesPhraseBlocksSpinner.getValue());
        assertFalse(ObraTroGUI.showPreferencesWhitespaceCheckbox.isSelected());
        assertTrue(ObraTroGUI.showPreferencesPhraseBlocksSpinner.isEnabled());

        // three blocks of 5 to 20 characters, no whitespace, at least 2 special characters each
        String phrase = new String(PhraseGenerator.generatePhrase());
        assertFalse(phrase, phrase.contains(" "));
        assertTrue(phrase, phrase.length() >= 15 && phrase.length() <= 60);
        // Removing letters and digits leaves only special characters; 3 blocks with at least 2
        // each give at least 6.
        assertTrue(phrase, phrase.replaceAll("[a-zA-Z0-9]", "").length() >= 6);

        // Answers the dialogs that adding an account shows, so the call below does not block.
        TestWallet.answerDialogs();
        TestWallet.addAccount("primary password");
        // The account takes its iteration count and key size from the saved preferences when it is
        // created: 2000 and 256 here, instead of the defaults 1000 and 128.
        assertEquals("2000", Db.selectFromWallet("secret_iteration", "obratro_wallet", "account_id", 1));
        assertEquals("256", Db.selectFromWallet("secret_key_size", "obratro_wallet", "account_id", 1));

        // Reset writes the default 20 back to both the settings row and the spinner.
        ObraTroGUI.showPreferencesResetSettingsButton.doClick();
        assertEquals("20", setting("phrase_blocks"));
        assertEquals(20, ObraTroGUI.showPreferencesPhraseBlocksSpinner.getValue());
    }
}
