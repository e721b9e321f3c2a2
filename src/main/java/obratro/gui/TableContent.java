/*
 * Fills the Swing tables of the main window from the wallet database. getTable appends one row per
 * account to the account table model, and deleteGuiTables empties that model.
 * insertAboutComponents builds a new read-only table of component versions and places it in the
 * about scroll pane. All three work on shared static fields of ObraTroGUI and on
 * Db.walletConnection.
 */
package obratro.gui;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import obratro.ObraTroGUI;
import obratro.util.Constants;
import obratro.util.Db;

public class TableContent {
    /**
     * Fill the account table from the wallet in account_id order; throws when the wallet can't be read.
     *
     */
    public static void getTable() {
        // Rows are appended to what the model already holds. Calling this twice without
        // deleteGuiTables in between lists every account twice.
        DefaultTableModel model = (DefaultTableModel) ObraTroGUI.accountTable.getModel();
        try (ResultSet rs = Db.walletConnection.createStatement().executeQuery(
                "SELECT label, address_rs, account_type, created_timestamp FROM obratro_wallet ORDER BY account_id")) {
            while (rs.next()) {
                // The column order must match the account table's columns: label, RS address,
                // type, creation time.
                model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
            }
        } catch (SQLException e) {
            // A read failure is rethrown unchecked, and rows added before the failure stay in the
            // table.
            throw new IllegalStateException("Wallet can't be read.", e);
        }
    }

    /**
     * Empty the account table.
     *
     */
    public static void deleteGuiTables() {
        ((DefaultTableModel) ObraTroGUI.accountTable.getModel()).setRowCount(0);
    }

    /**
     * Fill the about table with the program's components; H2's version is read through the wallet,
     * so this throws while the wallet is locked.
     *
     */
    public static void insertAboutComponents() throws SQLException {
        // The H2 version comes from the open wallet connection, so a null Db.walletConnection
        // throws NullPointerException here.
        String h2Version = Db.walletConnection.getMetaData().getDatabaseProductVersion();
        JTable aboutTable = new JTable(new DefaultTableModel(new Object[][]{
            {"ObraTro", Constants.obraTroVersion},
            {"Java", System.getProperty("java.version")},
            {"H2 Database", h2Version}}, new Object[]{"Component", "Version"}));
        // DefaultTableModel reports Object as every column class, so removing the Object editor
        // makes every cell non-editable.
        aboutTable.setDefaultEditor(Object.class, null);
        ObraTroGUI.aboutScrollPane.setViewportView(aboutTable);
    }
}
