/*
 * Drives the window that encrypts the wallet database file with a master password, working only
 * through the shared static widgets and flags held on ObraTroGUI. openFrame resets the fields and
 * disables the menus, and passwordLength and showPhrase react to what is typed. doEncrypt checks
 * the two entries, closes the wallet, rewrites the file with H2's AES file encryption and
 * reconnects with the same password. The menus stay disabled while the window is open and are
 * re-enabled when it closes or the encryption attempt ends.
 */
package obratro.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import obratro.ObraTroGUI;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;
import obratro.util.Memory;

import org.h2.tools.ChangeFileEncryption;

/**
 * Dialog logic for encrypting the wallet file with a master password. All state lives in static
 * fields of ObraTroGUI.
 */
public class EncryptWallet {

    /**
     * Each opening empties both password fields, masks them and resets the length and entropy
     * displays, so nothing typed during an earlier opening is shown again.
     */
    public static void openFrame() {

        ObraTroGUI.encryptDatabaseFrame.setVisible(true);
        ObraTroGUI.encryptDatabaseFrame.setLocationRelativeTo(null);
        ObraTroGUI.encryptDatabaseShowPhraseCheckBox.setSelected(false);
        ObraTroGUI.encryptDatabasePasswordField.requestFocus();
        ObraTroGUI.encryptDatabasePasswordField.setEchoChar('*');
        ObraTroGUI.encryptDatabasePasswordConfirmField.setEchoChar('*');
        ObraTroGUI.encryptDatabasePasswordField.setText("");
        ObraTroGUI.encryptDatabasePasswordConfirmField.setText("");
        ObraTroGUI.encryptDatabasejProgressBar.setValue(0);
        ObraTroGUI.encryptDatabaseEntropyValue.setText("0.0");
        ObraTroGUI.encryptDatabaseLengthValue.setText("0");
        ObraTroGUI.encryptDatabasePasswordField.putClientProperty("JPasswordField.cutCopyAllowed", true);
        ObraTroGUI.encryptDatabasePasswordConfirmField.putClientProperty("JPasswordField.cutCopyAllowed", true);
        ObraTroGUI.accountMenuItem.setEnabled(false);
        MenuItem.enableMenu(false);
        // Added on the first opening only, so that closing runs it once.
        if (ObraTroGUI.encryptDatabaseFrame.getWindowListeners().length == 0) ObraTroGUI.encryptDatabaseFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                ObraTroGUI.accountMenuItem.setEnabled(true);
                MenuItem.enableMenu(true);
            }
        });
        // The warning flag is re-read from the settings table on every opening, so a change saved
        // in preferences takes effect the next time this window opens.
        ObraTroGUI.guiShowWarnings = Convert.stringToBoolean(Db.selectFromSettings("show_warnings", "obratro_settings", "settings_id", Constants.settingsId));
        if (ObraTroGUI.guiShowWarnings) {
            Dialog.showDialog("You will lose all access if you forget the master password!", "Note");
        }
    }

    public static void closeFrame() {
        ObraTroGUI.encryptDatabaseFrame.setVisible(false);
        ObraTroGUI.encryptDatabaseFrame.dispose();
        ObraTroGUI.accountMenuItem.setEnabled(true);
        MenuItem.enableMenu(true);
    }

    /**
     * The checks run in order: equality, then minimum length, then the substitute character. Only
     * the first failing check is reported, and the window stays open with its contents.
     */
    public static void doEncrypt() {
        char[] checkPassword1 = ObraTroGUI.encryptDatabasePasswordField.getPassword();
        char[] checkPassword2 = ObraTroGUI.encryptDatabasePasswordConfirmField.getPassword();
        char forbiddenChar = '\u00A1'; // substituted for spaces, so not allowed in the password

        if (!Arrays.equals(checkPassword1, checkPassword2)) {
            Dialog.showDialog("Passwords do not match!", "Note");
        } else if (checkPassword1.length < Constants.minPasswordChars) {
            Dialog.showDialog("Password must contain at least 8 characters!", "Note");
        } else if (new String(checkPassword1).contains(Character.toString(forbiddenChar))) {
            Dialog.showDialog("No ¡ charactere allowed in password.", "Note");
        } else {

            try {

                // The open connection is closed before the file is rewritten, because the
                // encryption tool works on the database file itself.
                Db.walletClose();

                // Encrypt existing wallet file
                ChangeFileEncryption.main(new String[]{"-dir", Constants.walletPathOnly, "-db", "wallet", "-cipher", "AES", "-encrypt", new String(checkPassword1).replace(' ', forbiddenChar)});
                // The flag is set before enableMenu(true) runs further down, so from then on
                // enableMenu keeps the encrypt item disabled.
                ObraTroGUI.isWalletEncrypted = true;
                ObraTroGUI.encryptDatabaseFrame.setVisible(false);
                ObraTroGUI.encryptWalletFileMenuItem.setEnabled(false);
                // The password gets the same space substitution here as in the encryption call, so
                // both use the identical string; for example "my pass" becomes "my¡pass" in each.
                Db.connectToEncryptedWallet(String.valueOf(checkPassword1).replace(' ', forbiddenChar));
                Dialog.showDialog("Wallet file encryption successful.", "Note");

            } catch (SQLException ex) {
                Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
                // On failure the wallet is reopened through the connection without a password, and
                // the window is hidden as on success.
                Db.connectToWallet();
                ObraTroGUI.encryptDatabaseFrame.setVisible(false);
                Dialog.showDialog("Wallet file encryption failed.", "Note");
            }

            ObraTroGUI.accountMenuItem.setEnabled(true);
            MenuItem.enableMenu(true);
            // This runs after both the success and the failure branch, so the encrypt item ends
            // disabled either way. It comes after enableMenu(true), which would re-enable the item
            // while the flag is still false.
            ObraTroGUI.encryptWalletFileMenuItem.setEnabled(false);
            // clear char arrays for passwords
            Memory.clearPasswordMemory(checkPassword1);
            Memory.clearPasswordMemory(checkPassword2);

        }
    }

    /**
     * Counts only the first field; the confirm field is not measured.
     */
    public static void passwordLength() {
        char[] checkPassword = ObraTroGUI.encryptDatabasePasswordField.getPassword();
        ObraTroGUI.encryptDatabaseLengthValue.setText(Convert.intToString(checkPassword.length));
    }

    public static void showPhrase() {
        boolean showPhrase = ObraTroGUI.encryptDatabaseShowPhraseCheckBox.isSelected();
        if (showPhrase) {
            // An echo char of zero makes Swing show the typed characters as plain text, and the
            // asterisk in the else branch restores masking.
            ObraTroGUI.encryptDatabasePasswordField.setEchoChar((char) 0);
            ObraTroGUI.encryptDatabasePasswordConfirmField.setEchoChar((char) 0);
        } else {
            ObraTroGUI.encryptDatabasePasswordField.setEchoChar('*');
            ObraTroGUI.encryptDatabasePasswordConfirmField.setEchoChar('*');
        }
    }

}
