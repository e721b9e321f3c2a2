/*
 * Drives wallet encryption through the GUI statics, then simulates a restart to check that the
 * encrypted file reopens only with the same master password. TestWallet.answerDialogs returns a
 * list that collects dialog messages. decrypt clears that list before each attempt, so only the
 * message of that attempt is read.
 */
package obratro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import obratro.ObraTroGUI;
import obratro.TestWallet;
import obratro.util.Db;

import org.junit.Test;

public class EncryptWalletTest {

    /**
     * Returns the first dialog message from one decryption attempt, or null when the attempt
     * showed none; the final attempt relies on null meaning success.
     */
    private static String decrypt(List<String> notes, String password) {
        notes.clear();
        ObraTroGUI.decryptDatabasePasswordField.setText(password);
        DecryptWallet.doDecrypt();
        return notes.isEmpty() ? null : notes.get(0);
    }

    @Test
    public void encryptedWalletOpensOnlyWithTheMasterPassword() {
        TestWallet.freshWithTwoAccounts();
        List<String> notes = TestWallet.answerDialogs();
        ObraTroGUI.encryptDatabasePasswordField.setText("master key 77");
        ObraTroGUI.encryptDatabasePasswordConfirmField.setText("master key 77");
        EncryptWallet.doEncrypt();
        assertEquals("[Wallet file encryption successful.]", notes.toString());
        assertEquals(2, Db.countAccountsWallet("obratro_wallet"));

        // the next start finds the wallet encrypted
        Db.walletClose();
        // Cleared so the assertion below proves that Loader detected the encryption itself, rather
        // than seeing the flag left set by doEncrypt.
        ObraTroGUI.isWalletEncrypted = false;
        // Empties the account table, so the later row count of 2 can only come from a successful
        // decryption.
        TableContent.deleteGuiTables();
        Loader.walletStructure();
        assertTrue(ObraTroGUI.isWalletEncrypted);
        assertTrue(ObraTroGUI.decryptDatabaseFrame.isVisible());
        assertFalse(ObraTroGUI.fileMenu.isEnabled());

        assertEquals("Wrong password, decryption failed.", decrypt(notes, "wrong key 11"));
        assertTrue(ObraTroGUI.decryptDatabaseFrame.isVisible());
        // "master7" has 7 characters, one below the minimum, so the length rule's message is
        // expected instead of the wrong-password one.
        assertEquals("Password must contain at least 8 characters!", decrypt(notes, "master7"));
        assertEquals(0, ObraTroGUI.accountTable.getRowCount());

        assertEquals(null, decrypt(notes, "master key 77"));
        assertFalse(ObraTroGUI.decryptDatabaseFrame.isVisible());
        assertTrue(ObraTroGUI.fileMenu.isEnabled());
        assertEquals(2, ObraTroGUI.accountTable.getRowCount());
        assertEquals("No Label", Db.selectFromWallet("label", "obratro_wallet", "account_id", 2));
    }
}
