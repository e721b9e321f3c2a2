package obratro.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import obratro.ObraTroGUI;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;

public class ClipBoard {
    /**
     * Clear clipboard after private phrase was copied to this storage. Settings value for clipboard clear time was
     * loaded from settings database.
     *
     */
    public static void clearClipBoard() {
        // do operation at progress bar value > 0
        while (ObraTroGUI.accountDetailsjProgressBar.getValue() > 0) {
            long start_time = System.nanoTime();
            // convert string time value from settings to integer
            int clearClipBoard = Convert.stringToInt(Db.selectFromSettings("clear_clipboard", "obratro_settings", "settings_id", Constants.settingsId));
            // wait time per step: clearClipBoard * 100 milliseconds; 10 steps take clearClipBoard seconds
            long wait_time = clearClipBoard * 100000000L;
            long end_time = start_time + wait_time;
            do {
                // Start minus now is zero or negative.
                long passed_time = start_time - System.nanoTime();
                // only for test purpose, time waited for clean private passphrase
                System.out.println("Wait For Clearing Passphrase: " + passed_time / 100000000);
                // decrease progress bar value when wait time has passed
                if (System.nanoTime() > end_time) {
                    int getProgressBarValue = ObraTroGUI.accountDetailsjProgressBar.getValue();
                    // From 100, ten steps of 10 bring the bar to 0.
                    int calcProgressBarValue = getProgressBarValue - 10;
                    // only for test purpose, progress bar value
                    System.out.println(getProgressBarValue);
                    ObraTroGUI.accountDetailsjProgressBar.setValue(calcProgressBarValue);
                    start_time = System.nanoTime();
                }
            } while (System.nanoTime() < end_time && ObraTroGUI.accountDetailsjProgressBar.getValue() > 0);
        }
        // clear private phrase from clipboard
        StringSelection stringSelection = new StringSelection("");
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
        // enable copy button and button at account details again
        ObraTroGUI.accountDetailsCopyPhraseButton.setEnabled(true);
        ObraTroGUI.accountDetailsOKButton.setEnabled(true);
        ObraTroGUI.accountDetailsjProgressBar.setString("");
        ObraTroGUI.lockClearClipboardButton = false;
    }

    /**
     * Copy token pass phrase at generate token window.
     *
     */
    public static void copyToken() {
        StringSelection stringSelection = new StringSelection(ObraTroGUI.generateTokenTokenKeyField.getText());
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
    }

    /**
     * Copy the address of the selected account.
     *
     */
    public static void copyAddress() {
        StringSelection stringSelection = new StringSelection(Db.selectFromWallet("address_rs", "obratro_wallet", "account_id", ObraTroGUI.row + 1));
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
    }
}
