/*
 * Opens the encrypted wallet database with the typed password, after checking its length and that
 * it has no ¡ character. On success it loads the about components and the main table and switches
 * the menus to the encrypted state. Any exception is reported as a wrong password and the dialog
 * is shown again.
 */
package obratro.gui;

import obratro.ObraTroGUI;
import obratro.util.Constants;
import obratro.util.Db;
import obratro.util.Memory;

public class DecryptWallet {
    /**
     * Decrypt wallet by connecting to the encrypted database.
     *
     */
    public static void doDecrypt() {
        char[] checkPassword = ObraTroGUI.decryptDatabasePasswordField.getPassword();
        // character used as replacement for blanks, so it is forbidden in password
        char forbiddenChar = '\u00A1';
        if (checkPassword.length < Constants.minPasswordChars) {
            Dialog.showDialog("Password must contain at least 8 characters!", "Note");
        } else if (new String(checkPassword).contains(Character.toString(forbiddenChar))) {
            Dialog.showDialog("No ¡ character allowed in password.", "Note");
        } else {
            try {
                // The field is cleared and the dialog hidden before connecting. After a failure
                // the dialog reappears with an empty field.
                ObraTroGUI.decryptDatabasePasswordField.setText("");
                ObraTroGUI.decryptDatabaseFrame.setVisible(false);
                // Every space becomes ¡, so "my pass word" is passed as "my¡pass¡word". Rejecting
                // ¡ above keeps this mapping one to one.
                Db.connectToEncryptedWallet(String.valueOf(checkPassword).replace(' ', forbiddenChar));
                TableContent.insertAboutComponents();
                TableContent.getTable();
                // The wallet is already encrypted, so the encrypt menu item is turned off.
                ObraTroGUI.encryptWalletFileMenuItem.setEnabled(false);
                MenuItem.encryptedEnableMenu(true);
            } catch (Exception e) {
                Dialog.showDialog("Wrong password, decryption failed.", "Note");
                ObraTroGUI.decryptDatabaseFrame.setVisible(true);
            }
        }
        // clear memory; password
        Memory.clearPasswordMemory(checkPassword);
    }

    /**
     * Show password at decryption dialog at checkbox check.
     *
     */
    public static void showPhrase() {
        boolean showPhrase = ObraTroGUI.decryptDatabaseShowPhraseCheckBox.isSelected();
        if (showPhrase) {
            ObraTroGUI.decryptDatabasePasswordField.setEchoChar((char) 0);
        } else {
            ObraTroGUI.decryptDatabasePasswordField.setEchoChar('*');
        }
    }
}
