/*
 * Controls which menu items, tabs and windows of the main display can be used, and loads and saves
 * the preferences window against the wallet's settings table. Every method works on static widgets
 * and flags of ObraTroGUI and on the settings row picked by Constants.settingsId. Input windows
 * are opened by resetting their fields, calling enableMenu(false) and adding a close listener
 * once. They are left through enableMenu(true), so the menus stay disabled while such a window is
 * open. Backup flushes the database before copying its file.
 */
package obratro.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import obratro.ObraTroGUI;
import obratro.crypto.KeyLength;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;

/**
 * Manage the tabs and menu items that show up on the main display
 */
public class MenuItem {

    /**
     * Enable or disable wallet GUI windows
     *
     * @param isEnabled If the window is to be set as enabled or disabled
     */
    public static void enableMenu(boolean isEnabled) {
        // Once the wallet is flagged as encrypted, this method never re-enables the encrypt item,
        // whatever isEnabled is.
        if (ObraTroGUI.isWalletEncrypted) {
            ObraTroGUI.encryptWalletFileMenuItem.setEnabled(false);
        } else {
            ObraTroGUI.encryptWalletFileMenuItem.setEnabled(isEnabled);
        }
        ObraTroGUI.backupMenuItem.setEnabled(isEnabled);
        ObraTroGUI.accountDetailsItem.setEnabled(isEnabled);
        ObraTroGUI.generateTokenItem.setEnabled(isEnabled);
        ObraTroGUI.copyAddressItem.setEnabled(isEnabled);
        ObraTroGUI.offlineSigningItem.setEnabled(isEnabled);
        ObraTroGUI.accountTable.setEnabled(isEnabled);
        ObraTroGUI.accountMenuItem.setEnabled(isEnabled);
        ObraTroGUI.preferencesMenuItem.setEnabled(isEnabled);
    }

    /**
     * Disable menu bar items if wallet file is currently encrypted
     *
     * @param isEnabled If the window is to be set as enabled or disabled
     */
    public static void encryptedEnableMenu(boolean isEnabled) {
        // Unlike enableMenu, this switches whole menus as well as single items. Loader calls it
        // with false when the wallet looks encrypted, just before showing the decrypt window.
        ObraTroGUI.fileMenu.setEnabled(isEnabled);
        ObraTroGUI.settingsMenu.setEnabled(isEnabled);
        ObraTroGUI.accountDetailsItem.setEnabled(isEnabled);
        ObraTroGUI.generateTokenItem.setEnabled(isEnabled);
        ObraTroGUI.offlineSigningItem.setEnabled(isEnabled);
        ObraTroGUI.copyAddressItem.setEnabled(isEnabled);
        ObraTroGUI.accountTable.setEnabled(isEnabled);
    }

    /**
     * Enable the API as a background service in the tray
     *
     * @throws java.lang.InterruptedException
     */
    public static void enableApi() throws InterruptedException {
        // The checkbox state is copied into the shared flags. backgroundMenu gets 2 when the API
        // is enabled and 3 when it is disabled, and both branches then block the calling thread
        // for 200 ms.
        boolean checkBox = ObraTroGUI.enableApiMenuItem.isSelected();
        if (checkBox) {
            ObraTroGUI.enableApi = true;
            ObraTroGUI.backgroundMenu = 2;
            Thread.sleep(200);
        } else {
            ObraTroGUI.enableApi = false;
            ObraTroGUI.backgroundMenu = 3;
            Thread.sleep(200);
        }
    }

    /**
     * Open a window of an account action: empty its fields, centre it and disable the menus.
     *
     * @param frame the window
     * @param fields the fields to empty
     */
    public static void openAccountFrame(JFrame frame, JTextField... fields) {
        // Fields are emptied before the window is shown; when no fields are passed, the loop does
        // nothing.
        for (JTextField field : fields) {
            field.setText("");
        }
        // Here the window is centred before it is made visible, while the other windows are shown
        // first and then centred.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // The menus are disabled once the window is visible; this method adds no close listener of
        // its own.
        enableMenu(false);
    }

    /**
     * Save a copy of the wallet file to a file chosen in a save dialog.
     */
    public static void backupWallet() {
        JFileChooser chooser = new JFileChooser();
        // Only an approved save dialog leads to a copy. A cancelled dialog or a chooser error
        // leaves everything unchanged.
        if (chooser.showSaveDialog(ObraTroGUI.accountTable) == JFileChooser.APPROVE_OPTION) {
            copyWallet(chooser.getSelectedFile());
        }
    }

    /**
     * Copy the wallet file, with all its changes written, to the given file.
     *
     * @param backupFile the copy
     */
    public static void copyWallet(File backupFile) {
        try {
            // CHECKPOINT SYNC makes H2 write pending changes into the database file and sync it to
            // disk, so the copy taken next includes every committed change.
            Db.walletConnection.createStatement().execute("CHECKPOINT SYNC");
            // A file that already exists at the chosen path is overwritten, and the copy is made
            // while the connection stays open.
            Files.copy(Paths.get(Db.walletPath()), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Dialog.showDialog("Wallet backup successful.", "Note");
        } catch (SQLException | IOException e) {
            // A failed checkpoint and a failed copy both end here and are reported on standard
            // error and in a dialog. Nothing is rethrown, so callers cannot tell success from
            // failure.
            System.err.println("Wallet backup failed: " + e.getMessage());
            Dialog.showDialog("Wallet backup failed.", "Note");
        }
    }

    /**
     * GUI - Create and pre-format a new account
     */
    public static void showNewAccount() {

        // Each opening resets the window: the password fields are emptied and masked, and the
        // strength displays are reset.
        ObraTroGUI.newAccountFrame.setVisible(true);
        ObraTroGUI.newAccountFrame.setLocationRelativeTo(null);
        ObraTroGUI.newAccountShowPhraseCheckBox.setSelected(false);
        ObraTroGUI.accountMenuItem.setEnabled(false);
        ObraTroGUI.newAccountPasswordField.setEchoChar('*');
        ObraTroGUI.newAccountPasswordConfirmField.setEchoChar('*');
        ObraTroGUI.newAccountPasswordField.setText("");
        ObraTroGUI.newAccountPasswordConfirmField.setText("");
        ObraTroGUI.newAccountjProgressBar.setValue(0);
        ObraTroGUI.newAccountEntropyValue.setText("0.0");
        ObraTroGUI.newAccountLengthValue.setText("0");
        ObraTroGUI.newAccountPasswordField.requestFocus();
        ObraTroGUI.newAccountPasswordStrengthLabel.setText("Complexity:");
        ObraTroGUI.newAccountPasswordField.putClientProperty("JPasswordField.cutCopyAllowed", true);
        ObraTroGUI.newAccountPasswordConfirmField.putClientProperty("JPasswordField.cutCopyAllowed", true);

        enableMenu(false);
        // Added on the first opening only, so that closing runs it once.
        if (ObraTroGUI.newAccountFrame.getWindowListeners().length == 0) ObraTroGUI.newAccountFrame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we) {
                // Closing re-enables the general menus and then the account item, which
                // enableMenu(true) also covers.
                enableMenu(true);
                ObraTroGUI.accountMenuItem.setEnabled(true);
            }

        });

        // The warning flag is refreshed from settings on each opening, and the note appears only
        // while it is set.
        ObraTroGUI.guiShowWarnings = Convert.stringToBoolean(Db.selectFromSettings("show_warnings", "obratro_settings", "settings_id", Constants.settingsId));
        if (ObraTroGUI.guiShowWarnings) {
            Dialog.showDialog("You will lose all access if you forget the primary password!", "Note");
        }

    }

    /**
     * GUI - Management of the preferences for the GUI
     */
    public static void showPreferences() {

        // Disabled before loading. It is re-enabled through enableMenu(true), which runs when the
        // preferences window closes, or at once when loading fails.
        ObraTroGUI.preferencesMenuItem.setEnabled(false);

        // populate key length
        try {

            // The stored size is compared with the two entries of Constants.secretKeySize to
            // choose the combo box index. A value that matches neither entry leaves index 0.
            int getKeySize = Convert.stringToInt(Db.selectFromSettings("secret_key_size", "obratro_settings", "settings_id", Constants.settingsId));
            int keySizeComboBox = 0;
            boolean isMaxKeyLength = false;

            try {
                // If the check throws, the failure is logged and isMaxKeyLength stays false, which
                // is then handled the same as a limited policy.
                isMaxKeyLength = KeyLength.isUnlimitedKeyStrength();
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
            }

            // For example, a stored size equal to secretKeySize[1] selects index 1 only when
            // unlimited strength is available; under a limited policy it falls through to index 0.
            if (getKeySize == Constants.secretKeySize[0]) {
                keySizeComboBox = 0;
            } else if (getKeySize == Constants.secretKeySize[1] && isMaxKeyLength) {
                keySizeComboBox = 1;
            }

            // if key policies are not installed, set safe value
            if (!isMaxKeyLength) {
                // The downgrade is written to the settings table before the window opens, so the
                // stored value matches index 0 even if the window is closed without saving.
                Db.walletUpdateSettings(Constants.settingsId, "secret_key_size", Convert.intToString(Constants.secretKeySize[0]));
            }

            ObraTroGUI.showPreferencesFrame.setVisible(true);
            ObraTroGUI.showPreferencesFrame.setLocationRelativeTo(null);
            ObraTroGUI.showPreferencesOKButton.requestFocus();
            enableMenu(false);
            // Added on the first opening only, so that closing runs it once.
            if (ObraTroGUI.showPreferencesFrame.getWindowListeners().length == 0) ObraTroGUI.showPreferencesFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent we) {
                    // Closing without OK saves nothing. It only re-enables the menus, including
                    // the preferences item disabled above.
                    enableMenu(true);
                }
            });

            // populate fields
            ObraTroGUI.showPreferencesWarningsCheckbox.setSelected(Convert.stringToBoolean(Db.selectFromSettings("show_warnings", "obratro_settings", "settings_id", Constants.settingsId)));
            // The spinner receives an Integer converted from the stored text, and savePreferences
            // casts the value back to Integer, so this spinner's model must hold integers.
            ObraTroGUI.showPreferencesClearClipboardSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("clear_clipboard", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesRandomGenerationCheckbox.setSelected(Convert.stringToBoolean(Db.selectFromSettings("random_generation", "obratro_settings", "settings_id", Constants.settingsId)));
            // The same setting is read again to decide whether the generation controls and the key
            // size box are enabled. When random generation is off they stay visible but greyed
            // out.
            if (Convert.stringToBoolean(Db.selectFromSettings("random_generation", "obratro_settings", "settings_id", Constants.settingsId))) {


                ObraTroGUI.showPreferencesPhraseBlocksSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesIterationSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesWhitespaceCheckbox.setEnabled(true);
                ObraTroGUI.showPreferencesANSICheckbox.setEnabled(true);
                ObraTroGUI.showPreferencesLengthMinimumMinSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesLengthMinimumMaxSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesLengthMaximumMinSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesLengthMaximumMaxSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesLowerCaseMinSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesLowerCaseMaxSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesUpperCaseMinSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesUpperCaseMaxSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesNumeraryMinSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesNumeraryMaxSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesSpecialCharMinSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesSpecialCharMaxSpinner.setEnabled(true);
                ObraTroGUI.showPreferencesResetSettingsButton.setEnabled(true);
                ObraTroGUI.showPreferencesKeySizeComboBox.setEnabled(true);

            } else {
                ObraTroGUI.showPreferencesPhraseBlocksSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesWhitespaceCheckbox.setEnabled(false);
                ObraTroGUI.showPreferencesANSICheckbox.setEnabled(false);
                ObraTroGUI.showPreferencesIterationSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesLengthMinimumMinSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesLengthMinimumMaxSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesLengthMaximumMinSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesLengthMaximumMaxSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesLowerCaseMinSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesLowerCaseMaxSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesUpperCaseMinSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesUpperCaseMaxSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesNumeraryMinSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesNumeraryMaxSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesSpecialCharMinSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesSpecialCharMaxSpinner.setEnabled(false);
                ObraTroGUI.showPreferencesResetSettingsButton.setEnabled(false);
                ObraTroGUI.showPreferencesKeySizeComboBox.setEnabled(false);
            }

            // Values are loaded into the controls in both branches, so disabled controls still
            // show the stored settings, and savePreferences writes them back unchanged.
            ObraTroGUI.showPreferencesWhitespaceCheckbox.setSelected(Convert.stringToBoolean(Db.selectFromSettings("enable_whitespace", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesANSICheckbox.setSelected(Convert.stringToBoolean(Db.selectFromSettings("enable_ansi", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesPhraseBlocksSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("phrase_blocks", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesIterationSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("secret_iteration", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesLengthMinimumMinSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("Length_minimum_min", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesLengthMinimumMaxSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("Length_minimum_max", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesLengthMaximumMinSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("Length_maximum_min", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesLengthMaximumMaxSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("Length_maximum_max", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesLowerCaseMinSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("lower_case_min", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesLowerCaseMaxSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("lower_case_max", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesUpperCaseMinSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("upper_case_min", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesUpperCaseMaxSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("upper_case_max", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesNumeraryMinSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("numerary_min", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesNumeraryMaxSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("numerary_max", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesSpecialCharMinSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("special_char_min", "obratro_settings", "settings_id", Constants.settingsId)));
            ObraTroGUI.showPreferencesSpecialCharMaxSpinner.setValue(Convert.stringToInt(Db.selectFromSettings("special_char_max", "obratro_settings", "settings_id", Constants.settingsId)));
            // This is index 0 or 1, as chosen from the stored size and the key policy above.
            ObraTroGUI.showPreferencesKeySizeComboBox.setSelectedIndex(keySizeComboBox);

        } catch (Exception e) {
            // Any failure while reading or converting a setting ends here, and the preferences
            // item is re-enabled so the window can be opened again.
            System.err.println("Wallet settings already in use or corrupted.");
            ObraTroGUI.preferencesMenuItem.setEnabled(true);
        }

    }

    /**
     * GUI - Save every control of the preferences window and close it
     */
    public static void savePreferences() {
        // Every control is written back, disabled ones included, each through its own update of
        // the settings row.
        Db.walletUpdateSettings(Constants.settingsId, "show_warnings", Convert.booleanToString(ObraTroGUI.showPreferencesWarningsCheckbox.isSelected()));
        Db.walletUpdateSettings(Constants.settingsId, "random_generation", Convert.booleanToString(ObraTroGUI.showPreferencesRandomGenerationCheckbox.isSelected()));
        Db.walletUpdateSettings(Constants.settingsId, "enable_whitespace", Convert.booleanToString(ObraTroGUI.showPreferencesWhitespaceCheckbox.isSelected()));
        Db.walletUpdateSettings(Constants.settingsId, "enable_ansi", Convert.booleanToString(ObraTroGUI.showPreferencesANSICheckbox.isSelected()));
        saveSpinner("clear_clipboard", ObraTroGUI.showPreferencesClearClipboardSpinner);
        saveSpinner("phrase_blocks", ObraTroGUI.showPreferencesPhraseBlocksSpinner);
        saveSpinner("secret_iteration", ObraTroGUI.showPreferencesIterationSpinner);
        saveSpinner("Length_minimum_min", ObraTroGUI.showPreferencesLengthMinimumMinSpinner);
        saveSpinner("Length_minimum_max", ObraTroGUI.showPreferencesLengthMinimumMaxSpinner);
        saveSpinner("Length_maximum_min", ObraTroGUI.showPreferencesLengthMaximumMinSpinner);
        saveSpinner("Length_maximum_max", ObraTroGUI.showPreferencesLengthMaximumMaxSpinner);
        saveSpinner("lower_case_min", ObraTroGUI.showPreferencesLowerCaseMinSpinner);
        saveSpinner("lower_case_max", ObraTroGUI.showPreferencesLowerCaseMaxSpinner);
        saveSpinner("upper_case_min", ObraTroGUI.showPreferencesUpperCaseMinSpinner);
        saveSpinner("upper_case_max", ObraTroGUI.showPreferencesUpperCaseMaxSpinner);
        saveSpinner("numerary_min", ObraTroGUI.showPreferencesNumeraryMinSpinner);
        saveSpinner("numerary_max", ObraTroGUI.showPreferencesNumeraryMaxSpinner);
        saveSpinner("special_char_min", ObraTroGUI.showPreferencesSpecialCharMinSpinner);
        saveSpinner("special_char_max", ObraTroGUI.showPreferencesSpecialCharMaxSpinner);
        // The selected index is used directly as an index into Constants.secretKeySize, so the
        // combo box must have a selection inside that array's bounds.
        Db.walletUpdateSettings(Constants.settingsId, "secret_key_size",
                Convert.intToString(Constants.secretKeySize[ObraTroGUI.showPreferencesKeySizeComboBox.getSelectedIndex()]));
        // The window is hidden and disposed before enableMenu(true), which also re-enables the
        // preferences item.
        ObraTroGUI.showPreferencesFrame.setVisible(false);
        ObraTroGUI.showPreferencesFrame.dispose();
        enableMenu(true);
    }

    private static void saveSpinner(String column, JSpinner spinner) {
        // The cast requires a spinner model that holds Integer values; any other Number type would
        // throw ClassCastException here.
        Db.walletUpdateSettings(Constants.settingsId, column, Convert.intToString((Integer) spinner.getValue()));
    }

}
