package obratro.gui;

import obratro.ObraTroGUI;

public class About {
    /**
     * Center "about" window at monitor and open this window.
     *
     */
    public static void openFrame() {
        // Passing null centres the frame on the screen; this is done before setVisible so the
        // window opens already centred.
        ObraTroGUI.aboutFrame.setLocationRelativeTo(null);
        ObraTroGUI.aboutOkButton.requestFocus();
        ObraTroGUI.aboutScrollPane.putClientProperty("JTable.cutCopyAllowed", true);
        ObraTroGUI.aboutFrame.setVisible(true);
    }

    /**
     * Close "about" window.
     *
     */
    public static void closeFrame() {
        ObraTroGUI.aboutFrame.setVisible(false);
        ObraTroGUI.aboutFrame.dispose();
    }
}
