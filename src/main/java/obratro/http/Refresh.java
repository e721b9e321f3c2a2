/*
 * Reads every account row from the wallet and hands them to Api.getWalletData as thirteen parallel
 * string arrays, one per column. Each array is indexed by account_id.
 */
package obratro.http;

import java.sql.ResultSet;
import java.sql.SQLException;

import obratro.util.Db;

public class Refresh {
    /**
     * Hand every account of the wallet to the API, in arrays indexed by account_id (index 0 unused).
     *
     */
    public static void refreshApi() {
        // One slot more than the row count, because ids start at 1 and slot 0 stays null. An id
        // above the row count would throw ArrayIndexOutOfBoundsException. Without a wallet
        // connection the count is 0, so rows is 1.
        int rows = Db.countAccountsWallet("obratro_wallet") + 1;
        String[][] columns = new String[13][rows];
        try (ResultSet rs = Db.walletConnection.createStatement().executeQuery("SELECT account_id, address_classic, address_rs, "
                + "public_key, label, secret, randomSalt, randomIV, secret_iteration, secret_key_size, share_account, "
                + "account_type, created_timestamp FROM obratro_wallet ORDER BY account_id")) {
            while (rs.next()) {
                int id = rs.getInt(1);
                // Array c holds the selected column c+1. For example, columns[4] holds the label
                // and columns[5] the encrypted secret.
                for (int c = 0; c < columns.length; c++) {
                    columns[c][id] = rs.getString(c + 1);
                }
            }
        } catch (SQLException e) {
            System.err.println("Reading accounts for the api failed.");
            // On a read failure the API is not updated at all, rather than getting partial data.
            return;
        }
        Api.getWalletData(rows, columns[0], columns[1], columns[2], columns[3], columns[4], columns[5], columns[6],
                columns[7], columns[8], columns[9], columns[10], columns[11], columns[12]);
    }
}
