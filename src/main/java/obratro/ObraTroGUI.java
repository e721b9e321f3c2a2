/*
 * Builds the wallet's main window (a menu bar, a read-only account table with a right-click menu)
 * and lays out every secondary frame once at startup; none of those frames is made visible here.
 * All controls and shared flags are public static fields, so handler classes such as NewAccount,
 * AccountDetails, EncryptWallet and MenuItem reach the widgets directly rather than through passed
 * references. The constructor only lays out and wires: each button or menu item gets a Runnable
 * through on(), and the password fields refresh their strength labels through onKey(). main builds
 * the windows on the Swing event thread and then calls Loader.walletStructure. After that the main
 * thread polls backgroundMenu every 100 ms, and backgroundTask turns a code set from the GUI into
 * clipboard, API or address-search work off the event thread.
 */
package obratro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import obratro.gui.About;
import obratro.gui.AccountDetails;
import obratro.gui.Complexity;
import obratro.gui.DecryptWallet;
import obratro.gui.EncryptWallet;
import obratro.gui.GenerateToken;
import obratro.gui.Loader;
import obratro.gui.MenuItem;
import obratro.gui.NewAccount;
import obratro.gui.OfflineSigning;
import obratro.gui.Reset;
import obratro.gui.ClipBoard;
import obratro.http.Api;
import obratro.http.Refresh;
import obratro.util.Constants;

/**
 * Main window of the wallet. Every window, control and state that the gui classes use is a static
 * field here.
 */
@SuppressWarnings("serial")
public class ObraTroGUI extends JFrame {

    // state
    public static volatile int backgroundMenu;
    /**
     * Index of the account table row last selected, written by the selection listener in the
     * constructor. It is never reset to -1 when the selection clears, so it keeps pointing at the
     * previous row; code reading it must not assume a row is still selected.
     */
    public static int row;
    public static boolean enableApi, isWalletEncrypted, guiShowWarnings, lockClearClipboardButton;
    public static char[] secret, globalPassword;
    /**
     * Read and written only by backgroundTask on the polling thread. It turns codes 2 and 3, which
     * backgroundMenu keeps across passes, into a single start or stop.
     */
    private static boolean apiRunning;

    // main window
    public static JMenu fileMenu = new JMenu("File"), settingsMenu = new JMenu("Settings");
    public static JMenuItem accountMenuItem = new JMenuItem("New account"), encryptWalletFileMenuItem = new JMenuItem("Encrypt wallet"),
            backupMenuItem = new JMenuItem("Backup wallet"), preferencesMenuItem = new JMenuItem("Preferences"),
            accountDetailsItem = new JMenuItem("Account details"), generateTokenItem = new JMenuItem("Generate token"),
            copyAddressItem = new JMenuItem("Copy address"), offlineSigningItem = new JMenuItem("Offline signing");
    public static JCheckBoxMenuItem enableApiMenuItem = new JCheckBoxMenuItem("Enable API");
    /**
     * The model starts with four columns and no rows. isCellEditable always returns false, so
     * double-clicking a cell never opens an editor and the table serves only for display and
     * selection.
     */
    public static JTable accountTable = new JTable(new DefaultTableModel(new Object[]{"Label", "Account", "Type", "Created"}, 0) {
        @Override
        public boolean isCellEditable(int r, int c) {
            return false;
        }
    });

    // about
    public static JFrame aboutFrame = new JFrame("About");
    public static JScrollPane aboutScrollPane = new JScrollPane();
    public static JButton aboutOkButton = new JButton("OK");

    // new account
    public static JFrame newAccountFrame = new JFrame("New Account");
    public static JPasswordField newAccountPasswordField = new JPasswordField(20), newAccountPasswordConfirmField = new JPasswordField(20);
    public static JCheckBox newAccountShowPhraseCheckBox = new JCheckBox("Show password");
    public static JProgressBar newAccountjProgressBar = new JProgressBar();
    public static JLabel newAccountPasswordStrengthLabel = new JLabel("Complexity:"), newAccountEntropyValue = new JLabel("0.0"),
            newAccountLengthValue = new JLabel("0");

    // confirm new account
    public static JFrame confirmNewAccountFrame = new JFrame("Confirm New Account");
    public static JLabel confirmNewAccountShowAddressRsLabel = new JLabel(), confirmNewAccountEntropyValue = new JLabel(),
            confirmNewAccountLengthValue = new JLabel(), confirmNewAccountAttemptLabel = new JLabel("Attempts:"),
            confirmNewAccountAttemptValueLabel = new JLabel("0");
    public static JPasswordField confirmNewAccountPhraseField = new JPasswordField(40);
    public static JCheckBox confirmNewAccountShowPhraseCheckBox = new JCheckBox("Show phrase");
    public static JTextField confirmNewAccountIncludeLettersField = new JTextField(10);
    public static JToggleButton confirmNewAccountSearchAddressToggleButton = new JToggleButton("Search address");
    public static JButton confirmNewAccountGenerateNewPhraseButton = new JButton("Generate new phrase"),
            confirmNewAccountOKButton = new JButton("OK");

    // account details
    public static JFrame enterPrimaryPasswordAccountDetailsFrame = new JFrame("Primary Password"), accountDetailsFrame = new JFrame("Account Details");
    public static JPasswordField enterPrimaryPasswordAccountDetailsPasswordField = new JPasswordField(20),
            accountDetailsPhraseField = new JPasswordField(40);
    public static JCheckBox enterPrimaryPasswordAccountDetailsShowPhraseCheckBox = new JCheckBox("Show password"),
            accountDetailsShowPhraseCheckBox = new JCheckBox("Show phrase");
    public static JTextField accountDetailsPublicKeyField = new JTextField(40), accountDetailsLabelField = new JTextField(40);
    public static JButton accountDetailsCopyPublicKeyButton = new JButton("Copy public key"), accountDetailsCopyPhraseButton = new JButton("Copy phrase"),
            accountDetailsOKButton = new JButton("OK");
    public static JProgressBar accountDetailsjProgressBar = new JProgressBar();

    // encrypt and decrypt wallet
    public static JFrame encryptDatabaseFrame = new JFrame("Encrypt Wallet"), decryptDatabaseFrame = new JFrame("Decrypt Wallet");
    public static JPasswordField encryptDatabasePasswordField = new JPasswordField(20), encryptDatabasePasswordConfirmField = new JPasswordField(20),
            decryptDatabasePasswordField = new JPasswordField(20);
    public static JCheckBox encryptDatabaseShowPhraseCheckBox = new JCheckBox("Show password"),
            decryptDatabaseShowPhraseCheckBox = new JCheckBox("Show password");
    public static JProgressBar encryptDatabasejProgressBar = new JProgressBar();
    public static JLabel encryptDatabasePasswordStrengthLabel = new JLabel("Complexity:"), encryptDatabaseEntropyValue = new JLabel("0.0"),
            encryptDatabaseLengthValue = new JLabel("0");

    // preferences
    public static JFrame showPreferencesFrame = new JFrame("Preferences");
    public static JCheckBox showPreferencesWarningsCheckbox = new JCheckBox("Show warnings"),
            showPreferencesRandomGenerationCheckbox = new JCheckBox("Random generation"),
            showPreferencesWhitespaceCheckbox = new JCheckBox("Whitespace"), showPreferencesANSICheckbox = new JCheckBox("ANSI characters");
    /**
     * Each spinner starts at its lower bound, because spinner(min, max) uses min as the initial
     * value. For example, the iteration spinner opens at Constants.secretIteration and can rise to
     * Integer.MAX_VALUE.
     */
    public static JSpinner showPreferencesClearClipboardSpinner = spinner(1, Constants.closeWindows),
            showPreferencesPhraseBlocksSpinner = spinner(1, Constants.phraseBlocks),
            showPreferencesIterationSpinner = spinner(Constants.secretIteration, Integer.MAX_VALUE),
            showPreferencesLengthMinimumMinSpinner = spinner(Constants.lengthMinimumMin, Constants.lengthMinimumMax),
            showPreferencesLengthMinimumMaxSpinner = spinner(Constants.lengthMinimumMin, Constants.lengthMinimumMax),
            showPreferencesLengthMaximumMinSpinner = spinner(Constants.lengthMaximumMin, Constants.lengthMaximumMax),
            showPreferencesLengthMaximumMaxSpinner = spinner(Constants.lengthMaximumMin, Constants.lengthMaximumMax),
            showPreferencesLowerCaseMinSpinner = spinner(Constants.lowerCaseMin, Constants.lowerCaseMax),
            showPreferencesLowerCaseMaxSpinner = spinner(Constants.lowerCaseMin, Constants.lowerCaseMax),
            showPreferencesUpperCaseMinSpinner = spinner(Constants.upperCaseMin, Constants.upperCaseMax),
            showPreferencesUpperCaseMaxSpinner = spinner(Constants.upperCaseMin, Constants.upperCaseMax),
            showPreferencesNumeraryMinSpinner = spinner(Constants.numeraryMin, Constants.numeraryMax),
            showPreferencesNumeraryMaxSpinner = spinner(Constants.numeraryMin, Constants.numeraryMax),
            showPreferencesSpecialCharMinSpinner = spinner(Constants.specialCharMin, Constants.specialCharMax),
            showPreferencesSpecialCharMaxSpinner = spinner(Constants.specialCharMin, Constants.specialCharMax);
    /**
     * Offers only the first two entries of Constants.secretKeySize, boxed as Integer, so the
     * chosen key size is always one of those two values.
     */
    public static JComboBox<Integer> showPreferencesKeySizeComboBox = new JComboBox<>(new Integer[]{Constants.secretKeySize[0], Constants.secretKeySize[1]});
    public static JButton showPreferencesResetSettingsButton = new JButton("Reset"), showPreferencesOKButton = new JButton("OK");

    // generate token and offline signing
    public static JFrame generateTokenFrame = new JFrame("Generate Token"), offlineSigningFrame = new JFrame("Offline Signing");
    public static JTextField generateTokenWebsiteField = new JTextField(30), generateTokenTokenKeyField = new JTextField(40),
            offlineSigningRecipientField = new JTextField(20), offlineSigningAmountField = new JTextField(12),
            offlineSigningFeeField = new JTextField(12);
    public static JPasswordField generateTokenPasswordField = new JPasswordField(20), offlineSigningPasswordField = new JPasswordField(20);

    /**
     * Build the main window and the windows it opens.
     */
    public ObraTroGUI() {
        super("ObraTro " + Constants.obraTroVersion);
        // EXIT_ON_CLOSE calls System.exit when the main window closes, which also ends the endless
        // polling loop in main.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        JMenuItem exitMenuItem = new JMenuItem("Exit"), aboutMenuItem = new JMenuItem("About");
        JMenu helpMenu = new JMenu("Help");
        fileMenu.add(accountMenuItem);
        fileMenu.add(encryptWalletFileMenuItem);
        fileMenu.add(backupMenuItem);
        fileMenu.add(exitMenuItem);
        settingsMenu.add(preferencesMenuItem);
        settingsMenu.add(enableApiMenuItem);
        helpMenu.add(aboutMenuItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(settingsMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
        // Holds the per-account actions. It is shown only over a table row; the actions read the
        // row field to know which account they target.
        JPopupMenu accountPopup = new JPopupMenu();
        accountPopup.add(accountDetailsItem);
        accountPopup.add(generateTokenItem);
        accountPopup.add(copyAddressItem);
        accountPopup.add(offlineSigningItem);
        // getSelectedRow returns -1 when the selection is cleared. The guard leaves row at its
        // last valid index in that case.
        accountTable.getSelectionModel().addListSelectionListener(e -> {
            if (accountTable.getSelectedRow() >= 0) {
                row = accountTable.getSelectedRow();
            }
        });
        // Both press and release are checked because which of the two events reports
        // isPopupTrigger differs between platforms.
        accountTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                int clicked = accountTable.rowAtPoint(e.getPoint());
                // rowAtPoint returns -1 below the last row, so a right-click on empty table space
                // opens no menu. Selecting the clicked row first fires the selection listener, so
                // row is updated before any popup item runs.
                if (e.isPopupTrigger() && clicked >= 0) {
                    accountTable.setRowSelectionInterval(clicked, clicked);
                    accountPopup.show(accountTable, e.getX(), e.getY());
                }
            }
        });
        add(new JScrollPane(accountTable), BorderLayout.CENTER);
        setSize(760, 420);

        // System.exit skips window listeners and stops the polling thread together with the GUI.
        on(exitMenuItem, () -> System.exit(0));
        on(aboutMenuItem, About::openFrame);
        on(accountMenuItem, MenuItem::showNewAccount);
        on(encryptWalletFileMenuItem, EncryptWallet::openFrame);
        on(preferencesMenuItem, MenuItem::showPreferences);
        // MenuItem.enableApi can throw InterruptedException. Restoring the interrupt flag keeps
        // that status visible to the event thread instead of swallowing it.
        on(enableApiMenuItem, () -> {
            try {
                MenuItem.enableApi();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        });
        on(accountDetailsItem, ObraTroGUI::openPrimaryPasswordFrame);
        on(copyAddressItem, ClipBoard::copyAddress);
        on(backupMenuItem, MenuItem::backupWallet);

        // The scroll pane gets a fixed preferred size because frame() packs to preferred sizes.
        // Without it, the About frame would size itself to whatever the pane holds.
        aboutScrollPane.setPreferredSize(new Dimension(420, 90));
        frame(aboutFrame, aboutScrollPane, row(aboutOkButton));
        on(aboutOkButton, About::closeFrame);

        JButton newAccountOKButton = new JButton("OK"), newAccountCancelButton = new JButton("Cancel");
        // Rows are stacked top to bottom in argument order; String arguments become JLabels in
        // row(), so each label sits to the left of the field it names.
        frame(newAccountFrame, row("Primary password:", newAccountPasswordField), row("Confirm password:", newAccountPasswordConfirmField),
                row(newAccountShowPhraseCheckBox), row(newAccountPasswordStrengthLabel, newAccountjProgressBar),
                row("Entropy:", newAccountEntropyValue, "Length:", newAccountLengthValue), row(newAccountOKButton, newAccountCancelButton));
        // Runs after every key release in the primary password field, so the complexity bar,
        // entropy and length labels follow typing. The complexity update runs before the length
        // update.
        onKey(newAccountPasswordField, () -> {
            Complexity.newAccountPasswordField();
            NewAccount.phraseLength();
        });
        on(newAccountShowPhraseCheckBox, NewAccount::showPhrase);
        on(newAccountOKButton, NewAccount::confirmPrimaryPassword);
        on(newAccountCancelButton, NewAccount::closeFrame);

        frame(confirmNewAccountFrame, row("Address:", confirmNewAccountShowAddressRsLabel), row("Phrase:", confirmNewAccountPhraseField),
                row(confirmNewAccountShowPhraseCheckBox, "Entropy:", confirmNewAccountEntropyValue, "Length:", confirmNewAccountLengthValue),
                row("Address contains:", confirmNewAccountIncludeLettersField, confirmNewAccountSearchAddressToggleButton,
                        confirmNewAccountAttemptLabel, confirmNewAccountAttemptValueLabel),
                row(confirmNewAccountGenerateNewPhraseButton, confirmNewAccountOKButton));
        on(confirmNewAccountOKButton, NewAccount::saveAccount);
        on(confirmNewAccountGenerateNewPhraseButton, NewAccount::newPhrase);
        on(confirmNewAccountSearchAddressToggleButton, NewAccount::searchAddressToggle);
        // An echo char of 0 makes a JPasswordField show its text in the clear; '*' masks it again
        // when the box is unticked.
        on(confirmNewAccountShowPhraseCheckBox, () -> confirmNewAccountPhraseField.setEchoChar(
                confirmNewAccountShowPhraseCheckBox.isSelected() ? (char) 0 : '*'));

        JButton enterPrimaryPasswordOKButton = new JButton("OK"), enterPrimaryPasswordCancelButton = new JButton("Cancel");
        frame(enterPrimaryPasswordAccountDetailsFrame, row("Primary password:", enterPrimaryPasswordAccountDetailsPasswordField),
                row(enterPrimaryPasswordAccountDetailsShowPhraseCheckBox), row(enterPrimaryPasswordOKButton, enterPrimaryPasswordCancelButton));
        on(enterPrimaryPasswordOKButton, AccountDetails::showAccountDetails);
        on(enterPrimaryPasswordCancelButton, AccountDetails::closeFrame);
        on(enterPrimaryPasswordAccountDetailsShowPhraseCheckBox, AccountDetails::primayPasswordAccountDetailCheckBox);
        // Closing the prompt from its title bar runs the same AccountDetails.closeFrame as the
        // Cancel button, so both exits follow one path.
        enterPrimaryPasswordAccountDetailsFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                AccountDetails.closeFrame();
            }
        });

        accountDetailsPublicKeyField.setEditable(false);
        // setString("") with string painting on keeps the bar from showing a percentage until
        // other code sets its text.
        accountDetailsjProgressBar.setStringPainted(true);
        accountDetailsjProgressBar.setPreferredSize(new Dimension(300, 20));
        accountDetailsjProgressBar.setString("");
        // The phrase and public key rows come before the label row. accountDetailsOKButton saves
        // and closes through closeFrameAndSave rather than plain closeFrame.
        frame(accountDetailsFrame, row("Phrase:", accountDetailsPhraseField), row(accountDetailsShowPhraseCheckBox, accountDetailsCopyPhraseButton),
                row(accountDetailsjProgressBar), row("Public key:", accountDetailsPublicKeyField), row(accountDetailsCopyPublicKeyButton),
                row("Label:", accountDetailsLabelField), row(accountDetailsOKButton));
        on(accountDetailsShowPhraseCheckBox, AccountDetails::showPhrase);
        on(accountDetailsCopyPublicKeyButton, AccountDetails::copyPublicKey);
        on(accountDetailsCopyPhraseButton, AccountDetails::copyPassPhrase);
        on(accountDetailsOKButton, AccountDetails::closeFrameAndSave);

        JButton encryptDatabaseOKButton = new JButton("OK"), encryptDatabaseCancelButton = new JButton("Cancel");
        frame(encryptDatabaseFrame, row("Master password:", encryptDatabasePasswordField), row("Confirm password:", encryptDatabasePasswordConfirmField),
                row(encryptDatabaseShowPhraseCheckBox), row(encryptDatabasePasswordStrengthLabel, encryptDatabasejProgressBar),
                row("Entropy:", encryptDatabaseEntropyValue, "Length:", encryptDatabaseLengthValue), row(encryptDatabaseOKButton, encryptDatabaseCancelButton));
        // Same key-release pattern as the new-account field: complexity first, then length, for
        // the master password.
        onKey(encryptDatabasePasswordField, () -> {
            Complexity.encryptDatabase();
            EncryptWallet.passwordLength();
        });
        on(encryptDatabaseShowPhraseCheckBox, EncryptWallet::showPhrase);
        on(encryptDatabaseOKButton, EncryptWallet::doEncrypt);
        on(encryptDatabaseCancelButton, EncryptWallet::closeFrame);

        JButton decryptDatabaseOKButton = new JButton("OK");
        frame(decryptDatabaseFrame, row("Master password:", decryptDatabasePasswordField), row(decryptDatabaseShowPhraseCheckBox),
                row(decryptDatabaseOKButton));
        on(decryptDatabaseOKButton, DecryptWallet::doDecrypt);
        on(decryptDatabaseShowPhraseCheckBox, DecryptWallet::showPhrase);

        // Each bound is shown as a min-to-max pair of spinners, matching the order PhraseGenerator
        // reads the same settings in.
        frame(showPreferencesFrame, row(showPreferencesWarningsCheckbox, showPreferencesRandomGenerationCheckbox),
                row("Clear clipboard (seconds):", showPreferencesClearClipboardSpinner),
                row("Phrase blocks:", showPreferencesPhraseBlocksSpinner, showPreferencesWhitespaceCheckbox, showPreferencesANSICheckbox),
                row("Iterations:", showPreferencesIterationSpinner, "Key size:", showPreferencesKeySizeComboBox),
                row("Block length, lower bound:", showPreferencesLengthMinimumMinSpinner, "to", showPreferencesLengthMinimumMaxSpinner),
                row("Block length, upper bound:", showPreferencesLengthMaximumMinSpinner, "to", showPreferencesLengthMaximumMaxSpinner),
                row("Lower case:", showPreferencesLowerCaseMinSpinner, "to", showPreferencesLowerCaseMaxSpinner),
                row("Upper case:", showPreferencesUpperCaseMinSpinner, "to", showPreferencesUpperCaseMaxSpinner),
                row("Numerary:", showPreferencesNumeraryMinSpinner, "to", showPreferencesNumeraryMaxSpinner),
                row("Special characters:", showPreferencesSpecialCharMinSpinner, "to", showPreferencesSpecialCharMaxSpinner),
                row(showPreferencesResetSettingsButton, showPreferencesOKButton));
        on(showPreferencesResetSettingsButton, Reset::resetDefaultSettings);
        on(showPreferencesOKButton, MenuItem::savePreferences);

        JButton generateTokenButton = new JButton("Generate"), generateTokenCopyButton = new JButton("Copy");
        // The token field is read-only; its text comes from GenerateToken.generate and leaves
        // through the Copy button.
        generateTokenTokenKeyField.setEditable(false);
        frame(generateTokenFrame, row("Website:", generateTokenWebsiteField), row("Primary password:", generateTokenPasswordField),
                row(generateTokenButton), row("Token:", generateTokenTokenKeyField), row(generateTokenCopyButton));
        on(generateTokenItem, GenerateToken::openFrame);
        on(generateTokenButton, GenerateToken::generate);
        on(generateTokenCopyButton, ClipBoard::copyToken);

        JButton offlineSigningSignButton = new JButton("Sign");
        frame(offlineSigningFrame, row("Recipient account id:", offlineSigningRecipientField),
                row("Amount (NXT):", offlineSigningAmountField, "Fee (NXT):", offlineSigningFeeField),
                row("Primary password:", offlineSigningPasswordField), row(offlineSigningSignButton));
        on(offlineSigningItem, OfflineSigning::openFrame);
        on(offlineSigningSignButton, OfflineSigning::sign);
        // One shared listener re-enables the menu when the token or signing frame is closed from
        // its title bar. These two frames have no Cancel button, so this is the only close path
        // wired here.
        WindowAdapter enableMenuOnClose = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                MenuItem.enableMenu(true);
            }
        };
        generateTokenFrame.addWindowListener(enableMenuOnClose);
        offlineSigningFrame.addWindowListener(enableMenuOnClose);
    }

    /**
     * Open the primary password prompt before the account details are shown.
     */
    static void openPrimaryPasswordFrame() {
        // The echo char and checkbox are reset on every opening, so the prompt always starts
        // masked even if the password was shown the last time.
        enterPrimaryPasswordAccountDetailsPasswordField.setEchoChar('*');
        enterPrimaryPasswordAccountDetailsShowPhraseCheckBox.setSelected(false);
        MenuItem.openAccountFrame(enterPrimaryPasswordAccountDetailsFrame, enterPrimaryPasswordAccountDetailsPasswordField);
    }

    /**
     * The SpinnerNumberModel uses min as both the initial value and the floor, with step 1. For
     * example, spinner(1, Constants.phraseBlocks) starts at 1 and steps by one up to that
     * constant.
     */
    private static JSpinner spinner(int min, int max) {
        return new JSpinner(new SpinnerNumberModel(min, min, max, 1));
    }

    /**
     * Strings become JLabels and every other argument is cast to Component. Passing anything else
     * fails with ClassCastException while the window is being built.
     */
    private static JPanel row(Object... items) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Object item : items) {
            panel.add(item instanceof String ? new JLabel((String) item) : (Component) item);
        }
        return panel;
    }

    /**
     * BoxLayout on Y_AXIS stacks the rows vertically, and JFrame.add forwards each one to the
     * content pane. pack runs after the last row, so components added to a frame later are not
     * counted in its size.
     */
    private static void frame(JFrame frame, JComponent... rows) {
        frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
        for (JComponent r : rows) {
            frame.add(r);
        }
        frame.pack();
    }

    /**
     * The ActionEvent is dropped, so actions cannot tell which control or modifier keys fired
     * them.
     */
    private static void on(AbstractButton button, Runnable action) {
        button.addActionListener(e -> action.run());
    }

    /**
     * Only key releases trigger the action; changes that arrive without a key release, such as
     * text set in code, do not refresh the labels.
     */
    private static void onKey(JTextField field, Runnable action) {
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                action.run();
            }
        });
    }

    /**
     * One pass of the background loop: 1 clears the clipboard, 2 starts and 3 stops the API
     * server once, 4 searches an address; 0 does nothing.
     */
    public static void backgroundTask() throws Exception {
        // backgroundMenu is volatile, so a code written on the event thread is seen by the polling
        // thread on its next pass. Code 1 is reset to 0, so the clipboard is cleared once per
        // request.
        if (backgroundMenu == 1) {
            ClipBoard.clearClipBoard();
            backgroundMenu = 0;
        } else if (backgroundMenu == 2 && !apiRunning) {
            apiRunning = true;
            Refresh.refreshApi();
            Api.startWalletServer(true, Constants.apiHost, Constants.apiHost);
        } else if (backgroundMenu == 3 && apiRunning) {
            apiRunning = false;
            Api.startWalletServer(false, Constants.apiHost, Constants.apiHost);
        } else if (backgroundMenu == 4) {
            NewAccount.searchAddress();
        }
    }

    /**
     * Start: build and show the windows, load the wallet, then run the background tasks that
     * backgroundMenu asks for.
     */
    public static void main(String[] args) throws Exception {
        // invokeAndWait builds every window on the event thread and blocks until that is done. All
        // static widgets are therefore laid out before the wallet is loaded and polling starts.
        SwingUtilities.invokeAndWait(() -> new ObraTroGUI().setVisible(true));
        Loader.walletStructure();
        // This loop never ends by itself. An exception from any background task leaves
        // backgroundTask, escapes main and stops further polling, while the Swing windows stay up.
        while (true) {
            backgroundTask();
            Thread.sleep(100);
        }
    }
}
