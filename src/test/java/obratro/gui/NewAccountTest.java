/*
 * Covers account creation through the confirm-new-account frame. confirmPassword fills both
 * password fields and calls NewAccount.confirmPrimaryPassword, which leaves a generated phrase in
 * ObraTroGUI.secret and a candidate address on the confirm label. Pressing OK then stores the
 * account. The tests reopen the stored row with Aes.decrypt and recompute the key and addresses,
 * proving that what was saved matches what was shown.
 */
package obratro.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import obratro.ObraTroGUI;
import obratro.TestWallet;
import obratro.crypto.Aes;
import obratro.crypto.Crypto;
import obratro.util.Convert;
import obratro.util.Db;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewAccountTest {

    @BeforeClass
    public static void start() {
        // Builds the GUI so its static components exist before the wallet is prepared and the
        // tests use them.
        new ObraTroGUI();
        TestWallet.fresh();
    }

    private static void confirmPassword(String password) {
        ObraTroGUI.newAccountPasswordField.setText(password);
        ObraTroGUI.newAccountPasswordConfirmField.setText(password);
        NewAccount.confirmPrimaryPassword();
    }

    private static String account(String column, int id) {
        return Db.selectFromWallet(column, "obratro_wallet", "account_id", id);
    }

    @Test
    public void okSavesEncryptedAccounts() throws Exception {
        for (int id = 1; id <= 2; id++) {
            confirmPassword("primary password " + id);
            // Copied before OK, so the comparison uses the phrase exactly as it was when the
            // address was shown.
            char[] phrase = ObraTroGUI.secret.clone();
            String shown = ObraTroGUI.confirmNewAccountShowAddressRsLabel.getText();
            ObraTroGUI.confirmNewAccountOKButton.doClick();

            assertEquals(id, Db.countAccountsWallet("obratro_wallet"));
            assertEquals(shown, account("address_rs", id));
            assertEquals("No Label", account("label", id));
            // Decrypts with the salt, IV, iteration count and key size stored on the same row, so
            // the row alone must be enough to reopen the secret.
            char[] opened = Aes.decrypt(account("secret", id), "primary password " + id, account("randomSalt", id), account("randomIV", id),
                    Convert.stringToInt(account("secret_iteration", id)), Convert.stringToInt(account("secret_key_size", id)));
            assertArrayEquals(phrase, opened);
            byte[] publicKey = Crypto.getPublicKey(new String(opened));
            assertEquals(Convert.toHexString(publicKey), account("public_key", id));
            // The classic address is the numeric id printed unsigned, so ids with the top bit set
            // still compare as positive decimal text.
            assertEquals(Long.toUnsignedString(Convert.getId(publicKey)), account("address_classic", id));
            // Table rows start at 0 while account ids start at 1, hence id - 1; column 1 holds the
            // RS address.
            assertEquals(shown, ObraTroGUI.accountTable.getValueAt(id - 1, 1));
            assertFalse(ObraTroGUI.confirmNewAccountFrame.isVisible());
            assertTrue(ObraTroGUI.accountMenuItem.isEnabled());
        }
    }

    @Test
    public void searchEndsOnMatchingAddress() {
        confirmPassword("primary password");
        // Given in lower case with surrounding spaces, while the result must start with the
        // upper-case prefix, so the input has to be trimmed and upper-cased.
        ObraTroGUI.confirmNewAccountIncludeLettersField.setText(" nxt-a ");
        ObraTroGUI.confirmNewAccountSearchAddressToggleButton.doClick();
        // Toggling the search sets background marker 4 and disables OK until an address is found.
        assertEquals(4, ObraTroGUI.backgroundMenu);
        assertFalse(ObraTroGUI.confirmNewAccountOKButton.isEnabled());

        // Runs the search on the test thread, so it has finished when the assertions below read
        // its results.
        NewAccount.searchAddress();
        String address = ObraTroGUI.confirmNewAccountShowAddressRsLabel.getText();
        assertTrue(address, address.startsWith("NXT-A"));
        // Recomputing the address from the secret proves that the label and the phrase were
        // updated together.
        assertEquals(address, Convert.rsAccount(Convert.getId(Crypto.getPublicKey(new String(ObraTroGUI.secret)))));
        assertTrue(Convert.stringToInt(ObraTroGUI.confirmNewAccountAttemptValueLabel.getText()) >= 1);
        assertFalse(ObraTroGUI.confirmNewAccountSearchAddressToggleButton.isSelected());
        assertTrue(ObraTroGUI.confirmNewAccountOKButton.isEnabled());
        // After a match the toggle is released and the background marker returns to 0.
        assertEquals(0, ObraTroGUI.backgroundMenu);
    }
}
