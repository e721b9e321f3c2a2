package obratro.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import obratro.ObraTroGUI;
import obratro.crypto.Crypto;
import obratro.crypto.PhraseGenerator;
import obratro.util.Convert;
import obratro.util.PasswordStrength;

public class NewAccount {
    
    public static void confirmPrimaryPassword() {
        
        // Check password
        char[] checkPassword1 = ObraTroGUI.newAccountPasswordField.getPassword();
        char[] checkPassword2 = ObraTroGUI.newAccountPasswordConfirmField.getPassword();
        
        if ( !(Arrays.equals(checkPassword1, checkPassword2)) ) {
            Dialog.showDialog( "Passwords do not match!", "Note" );
            
        }
        
        else if( checkPassword1.length < 8 ) {
            Dialog.showDialog( "Password must contain at least 8 characters!", "Note" );
        }
        
        else {
            ObraTroGUI.globalPassword = checkPassword1;
            // Generate a phrase
            char[] myPhrase = null;
            try {
                myPhrase = PhraseGenerator.generatePhrase();
            } catch (NoSuchAlgorithmException | NoSuchProviderException ex) {
                Logger.getLogger(ObraTroGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            ObraTroGUI.secret = myPhrase;
            
            // Get public key of newly generated secret phrase
            byte[] secretPhrase = Crypto.getPublicKey( new String(ObraTroGUI.secret) );
            // Derive NXT ID number
            Long secretPhraseConvert = Convert.getId( secretPhrase );
            // Derive NXT RS account address
            String addressRs = Convert.rsAccount( secretPhraseConvert );
           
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
            
            // Hide create new account pop-up window
            ObraTroGUI.newAccountFrame.setVisible(false);
            // Show confirm account generation window
            ObraTroGUI.confirmNewAccountFrame.setVisible(true);
            // Prepare the confirm account window for usage
            ObraTroGUI.confirmNewAccountFrame.setLocationRelativeTo(null);
            ObraTroGUI.confirmNewAccountShowPhraseCheckBox.setSelected(false);
            ObraTroGUI.confirmNewAccountPhraseField.setEchoChar('*');
            ObraTroGUI.confirmNewAccountPhraseField.putClientProperty("JPasswordField.cutCopyAllowed", true);
            ObraTroGUI.confirmNewAccountAttemptValueLabel.setText("0");
            ObraTroGUI.confirmNewAccountIncludeLettersField.setText("NXT-     ");
            ObraTroGUI.confirmNewAccountAttemptLabel.setEnabled(false);
            ObraTroGUI.confirmNewAccountAttemptValueLabel.setEnabled(false);
            ObraTroGUI.confirmNewAccountGenerateNewPhraseButton.setEnabled(true);
            ObraTroGUI.confirmNewAccountOKButton.setEnabled(true);
            ObraTroGUI.confirmNewAccountIncludeLettersField.setEnabled(true);
            // Set focus to OK button
            ObraTroGUI.confirmNewAccountOKButton.requestFocus();

            // Attach window listener
            ObraTroGUI.confirmNewAccountFrame.addWindowListener(new WindowAdapter(){
                @Override
                public void windowClosing(WindowEvent we){ 
                    ObraTroGUI.confirmNewAccountAttemptLabel.setEnabled(false);
                    ObraTroGUI.confirmNewAccountAttemptValueLabel.setEnabled(false);
                    ObraTroGUI.confirmNewAccountGenerateNewPhraseButton.setEnabled(true);
                    ObraTroGUI.confirmNewAccountOKButton.setEnabled(true);
                    ObraTroGUI.confirmNewAccountIncludeLettersField.setEnabled(true);
                    ObraTroGUI.confirmNewAccountSearchAddressToggleButton.setSelected(false);
                    ObraTroGUI.backgroundMenu = 0;
                    ObraTroGUI.accountMenuItem.setEnabled(true);
                    MenuItem.enableMenu(true);
                }
            });
        }
    }
    
    public static void phraseLength() {
        // Check password length when typing
        char[] checkPassword = ObraTroGUI.newAccountPasswordField.getPassword();
        ObraTroGUI.newAccountLengthValue.setText( Convert.intToString(checkPassword.length) );
    }
    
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
    
    public static void closeFrame() {
        // Cancel the create new account pop-up window
        ObraTroGUI.newAccountFrame.setVisible(false);
        ObraTroGUI.newAccountFrame.dispose();
        // Enable access again to the menu bar
        ObraTroGUI.accountMenuItem.setEnabled(true);
        MenuItem.enableMenu(true);
    }
}
