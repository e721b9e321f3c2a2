/*
 * Shows and closes the account details window for the wallet row selected in the main table.
 * showAccountDetails and openSecret both look up account_id row + 1 in obratro_wallet and decrypt
 * the stored secret with the primary password, using the stored salt, IV, iteration count and key
 * size. They accept the result only when the address derived from the decrypted phrase equals the
 * stored address_rs. State is shared through static fields of ObraTroGUI and the closeTimer field:
 * copyPassPhrase sets the copy lock and fills the progress bar that ClipBoard.clearClipBoard
 * counts down, and the closing window listener or closeFrameAndSave resets both and stops the
 * auto-close timer.
 */
package obratro.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.NoSuchPaddingException;
import javax.swing.Timer;

import obratro.ObraTroGUI;
import obratro.crypto.Aes;
import obratro.crypto.Crypto;
import obratro.http.Refresh;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;
import obratro.util.Memory;

import org.apache.commons.codec.DecoderException;

public class AccountDetails {
    // The timer that closes the details window of the current opening; stopped when it closes.
    private static Timer closeTimer;

    /**
     * Show account details if password is correct.
     *
     */
    public static void showAccountDetails() {
        // Every lookup keys account_id on ObraTroGUI.row + 1, and the label is saved under the
        // same offset.
        String getAccountRs = (Db.selectFromWallet("address_rs", "obratro_wallet", "account_id", ObraTroGUI.row + 1));
        String getSecret = (Db.selectFromWallet("secret", "obratro_wallet", "account_id", ObraTroGUI.row + 1));
        String getSalt = (Db.selectFromWallet("randomSalt", "obratro_wallet", "account_id", ObraTroGUI.row + 1));
        String getIV = (Db.selectFromWallet("randomIV", "obratro_wallet", "account_id", ObraTroGUI.row + 1));
        String getLabel = (Db.selectFromWallet("label", "obratro_wallet", "account_id", ObraTroGUI.row + 1));
        // Iteration count and key size are stored as strings and converted here, because
        // Aes.decrypt takes them as ints together with the salt and IV read above.
        int getIteration = Convert.stringToInt(Db.selectFromWallet("secret_iteration", "obratro_wallet", "account_id", ObraTroGUI.row + 1));
        int getKeySize = Convert.stringToInt(Db.selectFromWallet("secret_key_size", "obratro_wallet", "account_id", ObraTroGUI.row + 1));
        // The password is read as a char array so that it can be wiped at the end of the else
        // branch, together with the decrypted phrase.
        char[] checkPassword = ObraTroGUI.enterPrimaryPasswordAccountDetailsPasswordField.getPassword();
        // A password shorter than the minimum is rejected before any column is decrypted.
        if (checkPassword.length < Constants.minPasswordChars) {
            Dialog.showDialog("Password must contain at least 8 characters!", "Note");
        } else {
            char[] decipherSecret = null;
            try {
                decipherSecret = Aes.decrypt(getSecret, new String(checkPassword), getSalt, getIV, getIteration, getKeySize);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | UnsupportedEncodingException | DecoderException ex) {
                Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                decipherSecret = Aes.decrypt(getSecret, new String(checkPassword), getSalt, getIV, getIteration, getKeySize);
            } catch (ArithmeticException ex) {
                // ignored
            } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | UnsupportedEncodingException | DecoderException ex) {
                Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            // decipherSecret stays null when decryption threw, and that case is reported as a
            // wrong password.
            if (decipherSecret == null) {
                Dialog.showDialog("Password does not match with encryption!", "Note");
            } else {
                // derive public key and account address
                byte[] publicKeyBytes = Crypto.getPublicKey(new String(decipherSecret));
                Long id = Convert.getId(publicKeyBytes);
                String publicKey = Convert.toHexString(publicKeyBytes);
                String addressRs = Convert.rsAccount(id);
                // This comparison is the actual password check: a wrong password whose decryption
                // does not throw still gives a different address, and the window is not opened.
                if (getAccountRs.equals(addressRs)) {
                    // The password prompt is hidden and the details window is reset, so the phrase
                    // box starts unchecked and no text is left from an earlier opening.
                    ObraTroGUI.enterPrimaryPasswordAccountDetailsFrame.setVisible(false);
                    ObraTroGUI.accountDetailsFrame.setVisible(true);
                    ObraTroGUI.accountDetailsFrame.setLocationRelativeTo(null);
                    ObraTroGUI.accountDetailsFrame.setTitle("Account Details: " + addressRs);
                    ObraTroGUI.accountDetailsShowPhraseCheckBox.setSelected(false);
                    ObraTroGUI.accountDetailsPhraseField.setText("");
                    ObraTroGUI.accountDetailsOKButton.requestFocus();
                    // Closing the window clears the clipboard and resets the copy lock, the
                    // progress bar and backgroundMenu, so the next opening starts unlocked.
                    // Added on the first opening only, so that closing runs it once.
                    if (ObraTroGUI.accountDetailsFrame.getWindowListeners().length == 0) ObraTroGUI.accountDetailsFrame.addWindowListener(new java.awt.event.WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent we) {
                            // Stops this opening's auto-close timer so that it cannot fire after
                            // the user has closed the window.
                            closeTimer.stop();
                            StringSelection stringSelection = new StringSelection("");
                            Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                            // Replacing the clipboard with an empty string removes a phrase copied
                            // by copyPassPhrase.
                            clpbrd.setContents(stringSelection, null);
                            ObraTroGUI.accountDetailsCopyPhraseButton.setEnabled(true);
                            ObraTroGUI.accountDetailsjProgressBar.setString("");
                            ObraTroGUI.accountDetailsjProgressBar.setValue(0);
                            ObraTroGUI.lockClearClipboardButton = false;
                            ObraTroGUI.backgroundMenu = 0;
                            MenuItem.enableMenu(true);
                        }
                    });
                    // close account details window at timer expiration after 8 minutes
                    ActionListener actionListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ObraTroGUI.accountDetailsFrame.setVisible(false);
                            ObraTroGUI.accountDetailsFrame.dispose();
                            // enable program menu
                            MenuItem.enableMenu(true);
                        }
                    };
                    // 480000 ms is 480 s, or 8 minutes. setRepeats(false) makes the timer fire
                    // once, and its action only hides and disposes the frame and re-enables the
                    // menu.
                    Timer timer = new Timer(480000, actionListener);
                    timer.setRepeats(false);
                    // Stored in the field so that the window listener and closeFrameAndSave can
                    // stop it; each opening replaces it with a new timer.
                    closeTimer = timer;
                    timer.start();
                    ObraTroGUI.accountDetailsjProgressBar.setValue(0);
                    ObraTroGUI.accountDetailsShowPhraseCheckBox.setSelected(false);
                    // The phrase is placed with the '*' echo, so it stays masked until showPhrase
                    // sets the echo to 0.
                    ObraTroGUI.accountDetailsPhraseField.setEchoChar('*');
                    ObraTroGUI.accountDetailsPhraseField.setText(new String(decipherSecret));
                    ObraTroGUI.accountDetailsLabelField.setText(getLabel);
                    // This client property allows the phrase to be copied out of the field.
                    ObraTroGUI.accountDetailsPhraseField.putClientProperty("JPasswordField.cutCopyAllowed", true);
                    ObraTroGUI.accountDetailsPublicKeyField.setText(publicKey);
                    ObraTroGUI.accountDetailsPublicKeyField.putClientProperty("JPasswordField.cutCopyAllowed", true);
                }
                // Covers the case where decryption gave a phrase whose address does not match the
                // stored one.
                if (!(getAccountRs).equals(addressRs)) {
                    Dialog.showDialog("Password does not match with encryption!", "Note");
                }
            }
            // clear memory; passwords
            Memory.clearPasswordMemory(decipherSecret);
            Memory.clearPasswordMemory(checkPassword);
        }
    }

    /**
     * Close account details frame after save label value.
     *
     */
    public static void closeFrameAndSave() {
        // check whether API is enabled
        if (ObraTroGUI.enableApiMenuItem.isSelected()) {
            // While the API is enabled, backgroundMenu is set to 3 and the method waits one second
            // before writing to the database. It is then set to 0 at the reset below and to 2
            // after a second wait at the end.
            ObraTroGUI.backgroundMenu = 3;
            // wait 1 second
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        //save label at account details field into database table
        String labelValue = ObraTroGUI.accountDetailsLabelField.getText().replaceAll("\\s+$", "");
        // The label is written to the same account_id, row + 1, that showAccountDetails read it
        // from. The table is then deleted and rebuilt so that the main menu shows the new label.
        Db.walletUpdateAccount(ObraTroGUI.row + 1, "label", labelValue);
        // delete old database table from memory
        TableContent.deleteGuiTables();
        // rebuild database table at main menu
        TableContent.getTable();
        // refresh API
        Refresh.refreshApi();
        // clear clipboard content
        StringSelection stringSelection = new StringSelection("");
        // The same reset as the window listener: the clipboard is emptied, the copy button and bar
        // are restored and the copy lock is released.
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
        ObraTroGUI.accountDetailsCopyPhraseButton.setEnabled(true);
        ObraTroGUI.accountDetailsjProgressBar.setString("");
        ObraTroGUI.accountDetailsjProgressBar.setValue(0);
        ObraTroGUI.lockClearClipboardButton = false;
        ObraTroGUI.backgroundMenu = 0;
        // close account details window
        if (closeTimer != null) {
            // closeTimer is null until showAccountDetails has opened the window once.
            closeTimer.stop();
        }
        // Hiding and disposing do not raise windowClosing, which is why this method repeats the
        // listener's reset itself.
        ObraTroGUI.accountDetailsFrame.setVisible(false);
        ObraTroGUI.accountDetailsFrame.dispose();
        // enable program menu
        MenuItem.enableMenu(true);
        // restore "API" menu state if "api" is enabled
        if (ObraTroGUI.enableApiMenuItem.isSelected()) {
            // wait 1 second
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Sets the value restored after the save, and only when the API menu item is selected.
            ObraTroGUI.backgroundMenu = 2;
        }
    }

    /**
     * Show primary password at enter password to confirm account details dialog at checkbox check.
     *
     */
    public static void primayPasswordAccountDetailCheckBox() {
        boolean showPhrase = ObraTroGUI.enterPrimaryPasswordAccountDetailsShowPhraseCheckBox.isSelected();
        if (showPhrase) {
            // An echo character of 0 shows the password as plain text, and '*' masks it again.
            ObraTroGUI.enterPrimaryPasswordAccountDetailsPasswordField.setEchoChar((char) 0);
        } else {
            ObraTroGUI.enterPrimaryPasswordAccountDetailsPasswordField.setEchoChar('*');
        }
    }

    /**
     * Show private passphrase at account details.
     *
     */
    public static void showPhrase() {
        boolean showPhrase = ObraTroGUI.accountDetailsShowPhraseCheckBox.isSelected();
        if (showPhrase) {
            ObraTroGUI.accountDetailsPhraseField.setEchoChar((char) 0);
        } else {
            ObraTroGUI.accountDetailsPhraseField.setEchoChar('*');
        }
    }

    /**
     * Copy public key at account details.
     *
     */
    public static void copyPublicKey() {
        // Unlike copyPassPhrase, this copy sets no lock and starts no countdown, so the clipboard
        // is not cleared later.
        StringSelection stringSelection = new StringSelection(ObraTroGUI.accountDetailsPublicKeyField.getText());
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
    }

    /**
     * Copy private passphrase to clipboard at account details.
     *
     */
    public static void copyPassPhrase() {
        // copy private phrase only pressed first time. Second press is ignored.
        if (!ObraTroGUI.lockClearClipboardButton) {
            // The lock is set first, so further presses do nothing until ClipBoard.clearClipBoard,
            // the window listener or closeFrameAndSave sets it to false.
            ObraTroGUI.lockClearClipboardButton = true;
            // 100 is the start of the countdown in ClipBoard.clearClipBoard, which subtracts 10
            // per step of clear_clipboard × 100 ms. For example, a setting of 5 gives 500 ms per
            // step, or 5 s for all ten steps.
            ObraTroGUI.accountDetailsjProgressBar.setValue(100);
            ObraTroGUI.accountDetailsCopyPhraseButton.setEnabled(false);
            char[] copyValue = ObraTroGUI.accountDetailsPhraseField.getPassword();
            // StringSelection needs a String, so the phrase is copied out of the char array.
            String passwordString = new String(copyValue);
            StringSelection stringSelection = new StringSelection(passwordString);
            Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
            clpbrd.setContents(stringSelection, null);
            // start progress bar timer task
            ObraTroGUI.backgroundMenu = 1;
            // change descriptive progress bar text
            ObraTroGUI.accountDetailsjProgressBar.setString("Clear Private Phrase From Clipboard");
        }
    }

    /**
     * Close account details.
     *
     */
    public static void closeFrame() {
        // close account details window
        ObraTroGUI.enterPrimaryPasswordAccountDetailsFrame.setVisible(false);
        // Only the password prompt is closed; the details window is not touched.
        ObraTroGUI.enterPrimaryPasswordAccountDetailsFrame.dispose();
        // enable program menu
        MenuItem.enableMenu(true);
    }

    /**
     * Open the secret of the selected account with the primary password, as showAccountDetails does.
     *
     * @param checkPassword the primary password
     * @return the phrase, or null after a note when the password is short or does not match
     */
    public static char[] openSecret(char[] checkPassword) {
        // Uses the same row + 1 offset as showAccountDetails for every column read below.
        int accountId = ObraTroGUI.row + 1;
        // A short password shows the note and returns null without reading the database.
        if (checkPassword.length < Constants.minPasswordChars) {
            Dialog.showDialog("Password must contain at least 8 characters!", "Note");
            return null;
        }
        char[] decipherSecret = null;
        try {
            // Each wallet column is read inline and passed straight to Aes.decrypt.
            decipherSecret = Aes.decrypt(Db.selectFromWallet("secret", "obratro_wallet", "account_id", accountId), new String(checkPassword),
                    Db.selectFromWallet("randomSalt", "obratro_wallet", "account_id", accountId),
                    Db.selectFromWallet("randomIV", "obratro_wallet", "account_id", accountId),
                    Convert.stringToInt(Db.selectFromWallet("secret_iteration", "obratro_wallet", "account_id", accountId)),
                    Convert.stringToInt(Db.selectFromWallet("secret_key_size", "obratro_wallet", "account_id", accountId)));
        } catch (GeneralSecurityException | UnsupportedEncodingException | DecoderException ex) {
            // After a logged failure decipherSecret is still null, and the null check below turns
            // that into the mismatch note.
            Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The null check comes first, so no key is derived from a failed decryption. Otherwise the
        // derived address must equal the stored address_rs.
        if (decipherSecret == null || !Convert.rsAccount(Convert.getId(Crypto.getPublicKey(new String(decipherSecret))))
                .equals(Db.selectFromWallet("address_rs", "obratro_wallet", "account_id", accountId))) {
            Dialog.showDialog("Password does not match with encryption!", "Note");
            return null;
        }
        // The decrypted array is returned without being wiped, and checkPassword is not cleared
        // here.
        return decipherSecret;
    }
}
