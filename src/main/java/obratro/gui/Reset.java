package obratro.gui;

import obratro.ObraTroGUI;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;

public class Reset {
    
    public static void   resetDefaultSettings() {
        // Update Settings with default values
        Db.walletUpdateSettings(1, "phrase_blocks", Convert.intToString( 20 ));
        Db.walletUpdateSettings(1, "secret_iteration", Convert.intToString( 1000 ));
        Db.walletUpdateSettings(1, "enable_whitespace", Convert.booleanToString( true ));
        Db.walletUpdateSettings(1, "enable_ansi", Convert.booleanToString( false ));
        Db.walletUpdateSettings(1, "Length_minimum_min", Convert.intToString( 5 ));
        Db.walletUpdateSettings(1, "Length_minimum_max", Convert.intToString( 10 ));
        Db.walletUpdateSettings(1, "Length_maximum_min", Convert.intToString( 15 ));
        Db.walletUpdateSettings(1, "Length_maximum_max", Convert.intToString( 20 ));
        Db.walletUpdateSettings(1, "lower_case_min", Convert.intToString( 0 ));
        Db.walletUpdateSettings(1, "lower_case_max", Convert.intToString( 20 ));
        Db.walletUpdateSettings(1, "upper_case_min", Convert.intToString( 0 ));
        Db.walletUpdateSettings(1, "upper_case_max", Convert.intToString( 20 ));
        Db.walletUpdateSettings(1, "numerary_min", Convert.intToString( 0 ));
        Db.walletUpdateSettings(1, "numerary_max", Convert.intToString( 20 ));
        Db.walletUpdateSettings(1, "special_char_min", Convert.intToString( 0 ));
        Db.walletUpdateSettings(1, "special_char_max", Convert.intToString( 20 ));
        Db.walletUpdateSettings(1, "secret_key_size", Convert.intToString( Constants.secretKeySize[0] ));
        // Update preferences form with default settings
        ObraTroGUI.showPreferencesPhraseBlocksSpinner.setValue( 20 );
        ObraTroGUI.showPreferencesIterationSpinner.setValue( 1000 );
        ObraTroGUI.showPreferencesWhitespaceCheckbox.setSelected( true );
        ObraTroGUI.showPreferencesANSICheckbox.setSelected( false );
        ObraTroGUI.showPreferencesLengthMinimumMinSpinner.setValue( 5 );
        ObraTroGUI.showPreferencesLengthMinimumMaxSpinner.setValue( 10 );
        ObraTroGUI.showPreferencesLengthMaximumMinSpinner.setValue( 15 );
        ObraTroGUI.showPreferencesLengthMaximumMaxSpinner.setValue( 20 );
        ObraTroGUI.showPreferencesLowerCaseMinSpinner.setValue( 0 );
        ObraTroGUI.showPreferencesLowerCaseMaxSpinner.setValue( 20 );
        ObraTroGUI.showPreferencesUpperCaseMinSpinner.setValue( 0 );
        ObraTroGUI.showPreferencesUpperCaseMaxSpinner.setValue( 20 );
        ObraTroGUI.showPreferencesNumeraryMinSpinner.setValue( 0 );
        ObraTroGUI.showPreferencesNumeraryMaxSpinner.setValue( 20 );
        ObraTroGUI.showPreferencesSpecialCharMinSpinner.setValue( 0 );
        ObraTroGUI.showPreferencesSpecialCharMaxSpinner.setValue( 20 );
        ObraTroGUI.showPreferencesKeySizeComboBox.setSelectedIndex( 0 );
    }
    
}
