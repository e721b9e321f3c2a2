/*
 * Builds and signs a payment transaction without a network and saves it as hex text to a file the
 * user picks. sign opens the account secret with the primary password and reads the recipient,
 * amount and fee fields. It passes them to signTransaction, which writes a fixed little-endian
 * layout into a Constants.payloadLength buffer. That method signs the buffer while the signature
 * slot is still zero, then writes the signature into that slot. sign hex-encodes the result and
 * writes it to the chosen file, reporting success or failure in a note.
 */
package obratro.gui;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import obratro.ObraTroGUI;
import obratro.crypto.Crypto;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Memory;

public class OfflineSigning {
    /**
     * Open the offline signing window for the selected account.
     *
     */
    public static void openFrame() {
        MenuItem.openAccountFrame(ObraTroGUI.offlineSigningFrame, ObraTroGUI.offlineSigningRecipientField,
                ObraTroGUI.offlineSigningAmountField, ObraTroGUI.offlineSigningFeeField, ObraTroGUI.offlineSigningPasswordField);
    }

    /**
     * Sign the payment with the secret opened by the primary password and save it as hex to a
     * chosen ".tx" file.
     *
     */
    public static void sign() {
        char[] checkPassword = ObraTroGUI.offlineSigningPasswordField.getPassword();
        char[] secret = AccountDetails.openSecret(checkPassword);
        // The typed password is wiped before the null check, so it is cleared even when the secret
        // can't be opened.
        Memory.clearPasswordMemory(checkPassword);
        if (secret == null) {
            return;
        }
        // Field texts go in unchecked. A recipient, amount or fee that doesn't parse throws out of
        // sign before any file dialog opens.
        byte[] transaction = signTransaction(new String(secret), ObraTroGUI.offlineSigningRecipientField.getText(),
                ObraTroGUI.offlineSigningAmountField.getText(), ObraTroGUI.offlineSigningFeeField.getText());
        // The secret is wiped right after signing, before the file dialog can block.
        Memory.clearPasswordMemory(secret);
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(ObraTroGUI.offlineSigningFrame) == JFileChooser.APPROVE_OPTION) {
            String name = chooser.getSelectedFile().getPath();
            // Constants.fileType is appended unless the chosen name already ends with it. For
            // example, "pay" becomes "pay" plus that suffix, and a name already ending in the
            // suffix is kept unchanged.
            File file = new File(name.endsWith(Constants.fileType) ? name : name + Constants.fileType);
            try {
                // An existing file of that name is overwritten.
                Files.writeString(file.toPath(), Convert.toHexString(transaction));
                Dialog.showDialog("Signed transaction saved to " + file.getName() + ".", "Note");
            } catch (IOException e) {
                Dialog.showDialog("Saving the signed transaction failed.", "Note");
            }
        }
    }

    /**
     * The signed payment transaction, Constants.payloadLength bytes, little-endian.
     *
     * @param secretPhrase the sender's phrase
     * @param recipient the recipient's account id, as an unsigned number
     * @param amount amount in NXT
     * @param fee fee in NXT
     * @return the transaction bytes with their signature
     */
    public static byte[] signTransaction(String secretPhrase, String recipient, String amount, String fee) {
        ByteBuffer transaction = ByteBuffer.allocate(Constants.payloadLength).order(ByteOrder.LITTLE_ENDIAN);
        // Header so far: 1 type byte, 1 version byte, then a 4-byte timestamp and a 2-byte
        // deadline.
        transaction.put((byte) Constants.type).put(Constants.version);
        // Seconds since Constants.EPOCH_BEGINNING, cast to int, counted the same way as the token
        // timestamp.
        transaction.putInt((int) ((System.currentTimeMillis() - Constants.EPOCH_BEGINNING) / 1000));
        transaction.putShort((short) Constants.deadline);
        transaction.put(Crypto.getPublicKey(secretPhrase));
        // parseUnsignedLong accepts ids up to 2^64-1 and keeps their 64 bits, so ids shown as
        // large unsigned numbers fit.
        transaction.putLong(Long.parseUnsignedLong(recipient.trim()));
        // Whole NXT are scaled by 10^8: "1.5" becomes 150000000. longValueExact throws
        // ArithmeticException on more than 8 decimals, such as "0.000000001", or on values too
        // large for a long.
        transaction.putLong(new BigDecimal(amount.trim()).movePointRight(8).longValueExact());
        transaction.putLong(new BigDecimal(fee.trim()).movePointRight(8).longValueExact());
        // After the fee the position is 64 (1+1+4+2+32+8+8+8). The next 32 bytes stay zero, so the
        // signature slot starts at 96 and fills 96 to 159.
        int signatureOffset = transaction.position() + 32;
        transaction.position(signatureOffset + 64);
        // The trailer fills 160 to 175, so Constants.payloadLength must be at least 176 or this
        // put throws BufferOverflowException.
        transaction.putInt(Constants.flags).putInt(Constants.ecBlockHeight).putLong(Constants.ecBlockId);
        // The whole array is signed while the signature slot is still all zeros. That is why the
        // slot is skipped above and only filled afterwards.
        byte[] signature = Crypto.sign(transaction.array(), secretPhrase);
        transaction.position(signatureOffset);
        transaction.put(signature);
        return transaction.array();
    }
}
