/*
 * Test helpers that reset the wallet and settings to an empty state, add accounts through the same
 * calls the New account window uses, and answer modal notes. fresh closes the wallet before
 * deleting its files, then lets Loader.walletStructure run on empty folders. answerDialogs starts
 * a timer that keeps closing notes for the rest of the run and records their messages.
 */
package obratro;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import obratro.gui.Loader;
import obratro.gui.NewAccount;
import obratro.util.Constants;
import obratro.util.Db;

/**
 * Starts each test on an empty wallet and settings database, in the test home and working
 * directory that Surefire sets inside target/.
 */
public class TestWallet {

    public static void fresh() {
        // Closed first, so the database files are not held open while they are deleted.
        Db.walletClose();
        delete(new File(Constants.walletPathOnlyUnix));
        delete(new File("settings"));
        Loader.walletStructure();
    }

    /**
     * An empty wallet with two accounts, under "first password" and "second password".
     */
    public static void freshWithTwoAccounts() {
        fresh();
        // Two accounts on an empty wallet get account_id 1 and 2, in this order.
        addAccount("first password");
        addAccount("second password");
    }

    /**
     * Save a new account under the given primary password, as New account and OK do.
     */
    public static void addAccount(String password) {
        // Both fields get the same text, so the confirmation check passes.
        ObraTroGUI.newAccountPasswordField.setText(password);
        ObraTroGUI.newAccountPasswordConfirmField.setText(password);
        NewAccount.confirmPrimaryPassword();
        NewAccount.saveAccount();
    }

    /**
     * Close every note that the program shows from now on, keeping its message.
     */
    public static List<String> answerDialogs() {
        // A thread-safe list, because the timer adds messages on the event thread while the test
        // reads them on its own thread.
        List<String> messages = new CopyOnWriteArrayList<>();
        Thread caller = Thread.currentThread();
        // The timer runs every 50 ms and is never stopped, so one call answers every later note in
        // the JVM.
        new Timer(50, e -> {
            // A note closed before its caller waits in it would leave the caller waiting for good.
            if (Arrays.stream(caller.getStackTrace()).noneMatch(frame -> frame.getClassName().equals("java.awt.WaitDispatchSupport"))) {
                return;
            }
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // This assumes every visible JDialog holds a JOptionPane as its first content
                    // component. Any other dialog throws ClassCastException here.
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    messages.add((String) pane.getMessage());
                    window.dispose();
                }
            }
        }).start();
        return messages;
    }

    /**
     * Children are deleted before their folder, because File.delete only removes empty folders. A
     * missing file gives null children and a delete result that is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
