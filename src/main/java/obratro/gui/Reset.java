/*
 * Restores every phrase and encryption preference to its built-in default in two passes. The first
 * pass overwrites each key in the settings row chosen by Constants.settingsId with the matching
 * Constants value, turned into a string. The second pass sets the preference controls to the same
 * values, so an open form agrees with the stored row. The key size default is the first entry of
 * Constants.secretKeySize, and the combo box is set to index 0. That pairing holds only while the
 * box lists its sizes in the same order as that array.
 */
package obratro.gui;

import obratro.ObraTroGUI;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;

public class Reset {
    
    /**
     * Key strings go to the database exactly as written, including the capitalised Length_ keys.
     * They must match the names the settings are read back by, as saveAccount reads
     * secret_iteration and secret_key_size.
     */
    public static void   resetDefaultSettings() {
        // Update Settings with default values
        Db.walletUpdateSettings(Constants.settingsId, "phrase_blocks", Convert.intToString( Constants.phraseBlocks ));
        // NewAccount.saveAccount reads this iteration value and the key size below when it
        // encrypts a new account. Each account stores its own pair, so a reset changes only
        // accounts saved later.
        Db.walletUpdateSettings(Constants.settingsId, "secret_iteration", Convert.intToString( Constants.secretIteration ));
        Db.walletUpdateSettings(Constants.settingsId, "enable_whitespace", Convert.booleanToString( Constants.enableWhitespace ));
        Db.walletUpdateSettings(Constants.settingsId, "enable_ansi", Convert.booleanToString( Constants.enableAnsi ));
        Db.walletUpdateSettings(Constants.settingsId, "Length_minimum_min", Convert.intToString( Constants.lengthMinimumMin ));
        Db.walletUpdateSettings(Constants.settingsId, "Length_minimum_max", Convert.intToString( Constants.lengthMinimumMax ));
        Db.walletUpdateSettings(Constants.settingsId, "Length_maximum_min", Convert.intToString( Constants.lengthMaximumMin ));
        Db.walletUpdateSettings(Constants.settingsId, "Length_maximum_max", Convert.intToString( Constants.lengthMaximumMax ));
        Db.walletUpdateSettings(Constants.settingsId, "lower_case_min", Convert.intToString( Constants.lowerCaseMin ));
        Db.walletUpdateSettings(Constants.settingsId, "lower_case_max", Convert.intToString( Constants.lowerCaseMax ));
        Db.walletUpdateSettings(Constants.settingsId, "upper_case_min", Convert.intToString( Constants.upperCaseMin ));
        Db.walletUpdateSettings(Constants.settingsId, "upper_case_max", Convert.intToString( Constants.upperCaseMax ));
        Db.walletUpdateSettings(Constants.settingsId, "numerary_min", Convert.intToString( Constants.numeraryMin ));
        Db.walletUpdateSettings(Constants.settingsId, "numerary_max", Convert.intToString( Constants.numeraryMax ));
        Db.walletUpdateSettings(Constants.settingsId, "special_char_min", Convert.intToString( Constants.specialCharMin ));
        Db.walletUpdateSettings(Constants.settingsId, "special_char_max", Convert.intToString( Constants.specialCharMax ));
        Db.walletUpdateSettings(Constants.settingsId, "secret_key_size", Convert.intToString( Constants.secretKeySize[0] ));
        // Update preferences form with default settings
        ObraTroGUI.showPreferencesPhraseBlocksSpinner.setValue( Constants.phraseBlocks );
        ObraTroGUI.showPreferencesIterationSpinner.setValue( Constants.secretIteration );
        ObraTroGUI.showPreferencesWhitespaceCheckbox.setSelected( Constants.enableWhitespace );
        ObraTroGUI.showPreferencesANSICheckbox.setSelected( Constants.enableAnsi );
        ObraTroGUI.showPreferencesLengthMinimumMinSpinner.setValue( Constants.lengthMinimumMin );
        ObraTroGUI.showPreferencesLengthMinimumMaxSpinner.setValue( Constants.lengthMinimumMax );
        ObraTroGUI.showPreferencesLengthMaximumMinSpinner.setValue( Constants.lengthMaximumMin );
        ObraTroGUI.showPreferencesLengthMaximumMaxSpinner.setValue( Constants.lengthMaximumMax );
        ObraTroGUI.showPreferencesLowerCaseMinSpinner.setValue( Constants.lowerCaseMin );
        ObraTroGUI.showPreferencesLowerCaseMaxSpinner.setValue( Constants.lowerCaseMax );
        ObraTroGUI.showPreferencesUpperCaseMinSpinner.setValue( Constants.upperCaseMin );
        ObraTroGUI.showPreferencesUpperCaseMaxSpinner.setValue( Constants.upperCaseMax );
        ObraTroGUI.showPreferencesNumeraryMinSpinner.setValue( Constants.numeraryMin );
        ObraTroGUI.showPreferencesNumeraryMaxSpinner.setValue( Constants.numeraryMax );
        ObraTroGUI.showPreferencesSpecialCharMinSpinner.setValue( Constants.specialCharMin );
        ObraTroGUI.showPreferencesSpecialCharMaxSpinner.setValue( Constants.specialCharMax );
        // Index 0 pairs with Constants.secretKeySize[0], which was written to secret_key_size
        // above.
        ObraTroGUI.showPreferencesKeySizeComboBox.setSelectedIndex( 0 );
    }
    
}
