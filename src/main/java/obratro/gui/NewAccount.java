/*
 * Drives the create-account dialogs. confirmPrimaryPassword checks the two typed passwords, keeps
 * the accepted one in ObraTroGUI.globalPassword, makes a first phrase with newPhrase and opens the
 * confirm window. newPhrase writes each new phrase into ObraTroGUI.secret and the confirm fields.
 * searchAddress calls newPhrase again and again while ObraTroGUI.backgroundMenu is 4, the value
 * searchAddressToggle sets when its button is selected. saveAccount encrypts ObraTroGUI.secret
 * under ObraTroGUI.globalPassword, so the earlier steps must have set both, and it clears both
 * afterwards. The other methods handle the length label, showing the password and cancelling.
 */
package obratro.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import obratro.ObraTroGUI;
import obratro.crypto.Aes;
import obratro.crypto.Crypto;
import obratro.crypto.PhraseGenerator;
import obratro.http.Refresh;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;
import obratro.util.Memory;
import obratro.util.PasswordStrength;

import org.apache.commons.codec.DecoderException;

/**
 * Every member is static and works on the shared component fields of ObraTroGUI, so the class
 * holds no state of its own.
 */
public class NewAccount {
    
    /**
     * The match is checked before the length, so two passwords that differ report a mismatch even
     * when both are short. Two empty fields match and then fail the length check. State changes
     * only when both checks pass.
     */
    public static void confirmPrimaryPassword() {
        
        // Check password
        char[] checkPassword1 = ObraTroGUI.newAccountPasswordField.getPassword();
        char[] checkPassword2 = ObraTroGUI.newAccountPasswordConfirmField.getPassword();
        
        if ( !(Arrays.equals(checkPassword1, checkPassword2)) ) {
            Dialog.showDialog( "Passwords do not match!", "Note" );
            
        }
        
        else if( checkPassword1.length < Constants.minPasswordChars ) {
            Dialog.showDialog( "Password must contain at least 8 characters!", "Note" );
        }
        
        else {
            // The field holds this same array, not a copy, and saveAccount later passes it to
            // Memory.clearPasswordMemory.
            ObraTroGUI.globalPassword = checkPassword1;
            // The first phrase is made before the confirm window appears, so the address, phrase,
            // entropy and length fields are already filled when it opens.
            newPhrase();

            // Hide create new account pop-up window
            ObraTroGUI.newAccountFrame.setVisible(false);
            // Show confirm account generation window
            ObraTroGUI.confirmNewAccountFrame.setVisible(true);
            // Prepare the confirm account window for usage
            ObraTroGUI.confirmNewAccountFrame.setLocationRelativeTo(null);
            // Each opening puts the window back in its idle state, because an earlier search may
            // have disabled these controls: phrase masked, attempt counter at 0 and greyed out,
            // and the generate, OK and letters controls enabled.
            ObraTroGUI.confirmNewAccountShowPhraseCheckBox.setSelected(false);
            ObraTroGUI.confirmNewAccountPhraseField.setEchoChar('*');
            // Asks the look and feel to allow cut and copy in the phrase field, which a password
            // field otherwise refuses.
            ObraTroGUI.confirmNewAccountPhraseField.putClientProperty("JPasswordField.cutCopyAllowed", true);
            ObraTroGUI.confirmNewAccountAttemptValueLabel.setText("0");
            // Prefills the letters field. searchAddress reads this field as its search text after
            // trimming it and making it upper case.
            ObraTroGUI.confirmNewAccountIncludeLettersField.setText("NXT-     ");
            ObraTroGUI.confirmNewAccountAttemptLabel.setEnabled(false);
            ObraTroGUI.confirmNewAccountAttemptValueLabel.setEnabled(false);
            ObraTroGUI.confirmNewAccountGenerateNewPhraseButton.setEnabled(true);
            ObraTroGUI.confirmNewAccountOKButton.setEnabled(true);
            ObraTroGUI.confirmNewAccountIncludeLettersField.setEnabled(true);
            // Set focus to OK button
            ObraTroGUI.confirmNewAccountOKButton.requestFocus();

            // Attach window listener, on the first opening only, so that closing runs it once
            if (ObraTroGUI.confirmNewAccountFrame.getWindowListeners().length == 0) ObraTroGUI.confirmNewAccountFrame.addWindowListener(new WindowAdapter(){
                @Override
                public void windowClosing(WindowEvent we){ 
                    // Closing the window resets the same controls a stopped search would reset,
                    // and hands the menu back.
                    ObraTroGUI.confirmNewAccountAttemptLabel.setEnabled(false);
                    ObraTroGUI.confirmNewAccountAttemptValueLabel.setEnabled(false);
                    ObraTroGUI.confirmNewAccountGenerateNewPhraseButton.setEnabled(true);
                    ObraTroGUI.confirmNewAccountOKButton.setEnabled(true);
                    ObraTroGUI.confirmNewAccountIncludeLettersField.setEnabled(true);
                    ObraTroGUI.confirmNewAccountSearchAddressToggleButton.setSelected(false);
                    // Setting 0 makes the loop condition in searchAddress false, so a running
                    // search ends after its current phrase.
                    ObraTroGUI.backgroundMenu = 0;
                    ObraTroGUI.accountMenuItem.setEnabled(true);
                    MenuItem.enableMenu(true);
                }
            });
        }
    }
    
    /**
     * Generate a phrase, keep it as ObraTroGUI.secret and show it with its address, entropy and length.
     *
     * @return the RS address of the phrase
     */
    public static String newPhrase() {
        // Generate a phrase
        char[] myPhrase = null;
        // If generation fails, the exception is only logged and myPhrase stays null. The later new
        // String(ObraTroGUI.secret) then throws NullPointerException out of this method.
        try {
            myPhrase = PhraseGenerator.generatePhrase();
        } catch (NoSuchAlgorithmException | NoSuchProviderException ex) {
            Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
        }
        ObraTroGUI.secret = myPhrase;

        // Get public key of newly generated secret phrase
        byte[] publicKeyBytes = Crypto.getPublicKey( new String(ObraTroGUI.secret) );
        // Derive NXT ID number
        Long id = Convert.getId( publicKeyBytes );
        // Derive NXT RS account address
        String addressRs = Convert.rsAccount( id );

        // Set text values to the new confirm account pop-up window
        ObraTroGUI.confirmNewAccountShowAddressRsLabel.setText(addressRs);
        ObraTroGUI.confirmNewAccountPhraseField.setText( new String(myPhrase) );
        // Get secret phrase length
        int passLength = ObraTroGUI.secret.length;
        String passLengthString = String.valueOf(passLength);
        // Get secret phrase Shannon entropy
        double shannonEntropy = PasswordStrength.getShannonEntropy( new String(ObraTroGUI.secret ));
        String shannonEntropyString = String.valueOf(shannonEntropy);
        // Set text values to confirm account labels
        ObraTroGUI.confirmNewAccountEntropyValue.setText(shannonEntropyString);
        ObraTroGUI.confirmNewAccountLengthValue.setText(passLengthString);
        // searchAddress tests this returned address against the wanted letters.
        return addressRs;
    }

    /**
     * Save the confirmed account, encrypted under the primary password, and close the confirm window.
     */
    public static void saveAccount() {
        // Iteration count and key size come from the settings row at save time. Both values are
        // stored with the account row next to the encrypted output.
        int iteration = Convert.stringToInt(Db.selectFromSettings("secret_iteration", "obratro_settings", "settings_id", Constants.settingsId));
        int keySize = Convert.stringToInt(Db.selectFromSettings("secret_key_size", "obratro_settings", "settings_id", Constants.settingsId));
        // The public key and id are derived again from ObraTroGUI.secret instead of being read
        // from the label, so they always match the phrase being stored.
        byte[] publicKey = Crypto.getPublicKey(new String(ObraTroGUI.secret));
        Long id = Convert.getId(publicKey);
        try {
            String[] encrypted = Aes.encrypt(ObraTroGUI.secret, ObraTroGUI.globalPassword, iteration, keySize);
            // The id is written with Long.toUnsignedString, so an id with the top bit set is
            // stored as its unsigned value. For example, -1 becomes 18446744073709551615.
            Db.insertAccount(Long.toUnsignedString(id), Convert.rsAccount(id), Convert.toHexString(publicKey), Constants.accountLabel,
                    encrypted[0], encrypted[1], encrypted[2], Convert.intToString(iteration), Convert.intToString(keySize),
                    Convert.intToString(Constants.shareAccount), Constants.accountType[0]);
        } catch (GeneralSecurityException | DecoderException | SQLException ex) {
            // On any failure the method returns early. The tables are not reloaded, the window
            // stays open with OK enabled, and the password and phrase are left uncleared.
            Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
            Dialog.showDialog("Saving the account failed.", "Note");
            return;
        }
        // Runs only after a successful insert. The GUI tables are emptied and reloaded from the
        // database before the API refresh.
        TableContent.deleteGuiTables();
        TableContent.getTable();
        Refresh.refreshApi();
        ObraTroGUI.confirmNewAccountFrame.setVisible(false);
        ObraTroGUI.confirmNewAccountFrame.dispose();
        ObraTroGUI.accountMenuItem.setEnabled(true);
        MenuItem.enableMenu(true);
        // clear memory; password and phrase
        Memory.clearPasswordMemory(ObraTroGUI.globalPassword);
        Memory.clearPasswordMemory(ObraTroGUI.secret);
    }

    /**
     * Start or stop the address search of the background loop.
     */
    public static void searchAddressToggle() {
        // The toggle's selection decides every control. Selecting resets the counter, enables the
        // attempt labels and disables generate, OK and the letters field, so the phrase and search
        // text stay fixed while a search runs.
        boolean searching = ObraTroGUI.confirmNewAccountSearchAddressToggleButton.isSelected();
        if (searching) {
            ObraTroGUI.confirmNewAccountAttemptValueLabel.setText("0");
        }
        ObraTroGUI.confirmNewAccountAttemptLabel.setEnabled(searching);
        ObraTroGUI.confirmNewAccountAttemptValueLabel.setEnabled(searching);
        ObraTroGUI.confirmNewAccountGenerateNewPhraseButton.setEnabled(!searching);
        ObraTroGUI.confirmNewAccountOKButton.setEnabled(!searching);
        ObraTroGUI.confirmNewAccountIncludeLettersField.setEnabled(!searching);
        // 4 is the value the searchAddress loop keeps running on. Unselecting writes 0, which ends
        // that loop at its next check.
        ObraTroGUI.backgroundMenu = searching ? 4 : 0;
    }

    /**
     * Background task: generate phrases until the address contains the wanted letters, or the
     * search is stopped.
     */
    public static void searchAddress() {
        // The search text is read once, so edits during a search have no effect. An empty text
        // matches any address, since contains("") is always true, so the search stops after one
        // attempt.
        String wanted = ObraTroGUI.confirmNewAccountIncludeLettersField.getText().trim().toUpperCase();
        int attempts = 0;
        boolean found = false;
        // Each pass makes and displays a phrase through newPhrase, so when a match ends the loop,
        // the window already shows the matching phrase. The loop also ends when backgroundMenu
        // leaves 4.
        while (!found && ObraTroGUI.backgroundMenu == 4) {
            found = newPhrase().contains(wanted);
            attempts++;
            ObraTroGUI.confirmNewAccountAttemptValueLabel.setText(Convert.intToString(attempts));
        }
        // Only a match restores the controls here. When the search is stopped from outside,
        // searchAddressToggle or the window listener has already done it.
        if (found) {
            ObraTroGUI.confirmNewAccountSearchAddressToggleButton.setSelected(false);
            ObraTroGUI.confirmNewAccountGenerateNewPhraseButton.setEnabled(true);
            ObraTroGUI.confirmNewAccountOKButton.setEnabled(true);
            ObraTroGUI.confirmNewAccountIncludeLettersField.setEnabled(true);
            ObraTroGUI.backgroundMenu = 0;
        }
    }

    /**
     * Counts the characters of the first password field only, and updates the label as the user
     * types.
     */
    public static void phraseLength() {
        // Check password length when typing
        char[] checkPassword = ObraTroGUI.newAccountPasswordField.getPassword();
        ObraTroGUI.newAccountLengthValue.setText( Convert.intToString(checkPassword.length) );
    }
    
    /**
     * Echo char 0 shows both fields in plain text together; '*' masks both again.
     */
    public static void showPhrase() {
        // Show password when checkbox is selected
        boolean showPhrase = ObraTroGUI.newAccountShowPhraseCheckBox.isSelected();
        if (showPhrase == true) {
            ObraTroGUI.newAccountPasswordField.setEchoChar((char)0);
            ObraTroGUI.newAccountPasswordConfirmField.setEchoChar((char)0);
        }
        else {
            ObraTroGUI.newAccountPasswordField.setEchoChar('*');
            ObraTroGUI.newAccountPasswordConfirmField.setEchoChar('*');
        }
    }
    
    /**
     * Cancelling leaves ObraTroGUI.globalPassword and ObraTroGUI.secret unchanged and gives the
     * menu back, just as a successful save does.
     */
    public static void closeFrame() {
        // Cancel the create new account pop-up window
        ObraTroGUI.newAccountFrame.setVisible(false);
        ObraTroGUI.newAccountFrame.dispose();
        // Enable access again to the menu bar
        ObraTroGUI.accountMenuItem.setEnabled(true);
        MenuItem.enableMenu(true);
    }
}
