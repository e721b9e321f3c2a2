package obratro.gui;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Dialog {
    /**
     * show modal JOptionPane dialog. Format: showDialog("text", "title").
     *
     * @param text dialog text
     * @param title dialog title text
     */
    public static void showDialog(String text, String title) {
        JOptionPane op = new JOptionPane(text, JOptionPane.INFORMATION_MESSAGE);
        JDialog dialog = op.createDialog(title);
        // set an empty icon
        Image icon = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
        dialog.setIconImage(icon);
        dialog.setAlwaysOnTop(true);
        // Modal, so setVisible blocks the caller until the dialog is dismissed.
        dialog.setModal(true);
        // dispose dialog on close
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // set which window can receive input events
        dialog.setFocusableWindowState(true);
        dialog.setVisible(true);
    }
}
