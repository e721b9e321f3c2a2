/*
 * Tests the account details OK button and the wallet backup on one shared wallet with two
 * accounts, answering every note on the way. The label test checks the database row and the
 * visible table together. The backup test opens the copied file as its own H2 database and
 * compares its addresses with the live wallet.
 */
package obratro.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import obratro.ObraTroGUI;
import obratro.TestWallet;
import obratro.util.Constants;
import obratro.util.Db;

import org.junit.BeforeClass;
import org.junit.Test;

public class AccountDetailsTest {

    private static List<String> notes;

    /**
     * Runs once for the class, so both tests share one wallet. The label change does not affect
     * the addresses the backup test compares, so test order does not matter.
     */
    @BeforeClass
    public static void start() {
        TestWallet.freshWithTwoAccounts();
        notes = TestWallet.answerDialogs();
    }

    @Test
    public void okSavesTheEditedLabel() {
        // Table row 1 is the second account, account_id 2.
        ObraTroGUI.row = 1;
        // The trailing spaces check that the saved label is trimmed.
        ObraTroGUI.accountDetailsLabelField.setText("Savings  ");
        AccountDetails.closeFrameAndSave();
        assertEquals("Savings", Db.selectFromWallet("label", "obratro_wallet", "account_id", 2));
        // The other account keeps its default label.
        assertEquals("No Label", Db.selectFromWallet("label", "obratro_wallet", "account_id", 1));
        assertEquals("Savings", ObraTroGUI.accountTable.getValueAt(1, 0));
    }

    @Test
    public void backupCopyOpensWithBothAccounts() throws Exception {
        // The copy is written in the test's working directory.
        File backup = new File("backup.h2.db").getAbsoluteFile();
        MenuItem.copyWallet(backup);
        // Only the newest note is checked, since notes collects every note shown since start.
        assertEquals("Wallet backup successful.", notes.get(notes.size() - 1));
        // The H2 URL takes the file path without its ".h2.db" suffix.
        String url = "jdbc:h2:" + backup.getPath().replace(".h2.db", "");
        try (Connection copy = DriverManager.getConnection(url, Constants.dbUsernameWallet, Constants.dbPasswordWallet)) {
            ResultSet rs = copy.createStatement().executeQuery("SELECT address_rs FROM obratro_wallet ORDER BY account_id");
            for (int id = 1; id <= 2; id++) {
                rs.next();
                assertEquals(Db.selectFromWallet("address_rs", "obratro_wallet", "account_id", id), rs.getString(1));
            }
        }
    }
}
