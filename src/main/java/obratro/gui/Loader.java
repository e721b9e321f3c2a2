package obratro.gui;

import java.io.IOException;
import java.sql.SQLException;

import obratro.ObraTroGUI;
import obratro.util.Db;
import obratro.util.Structure;

public class Loader {

    /**
     * Three independent steps, each in its own try, so that a failure in one never stops the next.
     */
    public static void walletStructure() {

        // wallet file default creation with table structure
        try {
            Structure.createWallet();
        } catch (SQLException | IOException e) {                     // wallet and structure already exists
            System.err.println("Creating wallet structure and connection failed.");   // or creation failed
        }

        // settings table default content
        try {
            Structure.createSettings();
        } catch (Exception e) {                                     // table and content already exists
            System.err.println("Creating wallet structure and connection failed.");   // or creation failed
        }

        // insert data to settings table
        try {
            TableContent.insertAboutComponents();                   // table generates error if structure is encrypted
            TableContent.getTable();
        } catch (Exception e) {                                     // if structure can't be loaded and used, it is encrypted

            // Any exception from loading the table, whatever its cause, switches to the
            // encrypted-wallet path and asks for the master password.
            System.err.println("Wallet file looks encrypted. Enter master password.");
            ObraTroGUI.isWalletEncrypted = true;
            Db.connectToSettings();
            MenuItem.encryptedEnableMenu(false); // disable menus
            ObraTroGUI.decryptDatabaseFrame.setVisible(true);
            ObraTroGUI.decryptDatabaseFrame.setLocationRelativeTo(null);

        }

    }

}
