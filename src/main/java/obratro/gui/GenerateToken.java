/*
 * Builds a login token that proves control of an account for one website and shows it in the
 * generate token window. generate reads the primary password, opens the account secret through
 * AccountDetails.openSecret, and passes the secret to generateToken. generateToken signs the
 * website bytes together with the account's public key and the current time. It then packs the
 * key, the time and the signature into 100 bytes and spells those bytes as 160 base-32 digits.
 */
package obratro.gui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import obratro.ObraTroGUI;
import obratro.crypto.Crypto;
import obratro.util.Constants;
import obratro.util.Memory;

public class GenerateToken {
    /**
     * Open the generate token window for the selected account.
     *
     */
    public static void openFrame() {
        MenuItem.openAccountFrame(ObraTroGUI.generateTokenFrame, ObraTroGUI.generateTokenWebsiteField,
                ObraTroGUI.generateTokenPasswordField, ObraTroGUI.generateTokenTokenKeyField);
    }

    /**
     * Generate the token of the website with the secret opened by the primary password.
     *
     */
    public static void generate() {
        // The old token is cleared first, so a wrong password leaves the field empty rather than
        // showing an earlier token.
        ObraTroGUI.generateTokenTokenKeyField.setText("");
        char[] checkPassword = ObraTroGUI.generateTokenPasswordField.getPassword();
        char[] secret = AccountDetails.openSecret(checkPassword);
        if (secret != null) {
            // The token is only computed when openSecret returned a secret; a null result skips
            // straight to clearing the typed password.
            ObraTroGUI.generateTokenTokenKeyField.setText(generateToken(ObraTroGUI.generateTokenWebsiteField.getText(), new String(secret)));
            Memory.clearPasswordMemory(secret);
        }
        // The typed password is wiped on both paths, after the secret is no longer needed.
        Memory.clearPasswordMemory(checkPassword);
    }

    /**
     * Token: public key, timestamp and the signature of website, public key and timestamp, written
     * as 20 groups of 5 bytes in base 32.
     *
     * @param website the website the token is for
     * @param secretPhrase the account's phrase
     * @return 160 characters
     */
    public static String generateToken(String website, String secretPhrase) {
        byte[] site = website.getBytes(StandardCharsets.UTF_8);
        byte[] publicKey = Crypto.getPublicKey(secretPhrase);
        // Whole seconds since Constants.EPOCH_BEGINNING, cast to int; both the signed message and
        // the token carry this same value.
        int timestamp = (int) ((System.currentTimeMillis() - Constants.EPOCH_BEGINNING) / 1000);
        // The 36 extra bytes are the 32-byte public key plus the 4-byte int timestamp; for the
        // site "abc" the message is 39 bytes.
        ByteBuffer message = ByteBuffer.allocate(site.length + 36).order(ByteOrder.LITTLE_ENDIAN);
        message.put(site).put(publicKey).putInt(timestamp);
        // 100 = 32 key bytes + 4 timestamp bytes + 64 signature bytes, so the buffer is filled
        // exactly.
        ByteBuffer data = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        data.put(publicKey).putInt(timestamp).put(Crypto.sign(message.array(), secretPhrase));
        StringBuilder token = new StringBuilder();
        // Each 5-byte group is read little-endian into a 40-bit number. 40 bits is 8 base-32
        // digits, so 20 groups give 160 characters.
        for (int i = 0; i < 100; i += 5) {
            long number = 0;
            for (int j = 0; j < 5; j++) {
                number |= (data.get(i + j) & 0xffL) << (8 * j);
            }
            // Long.toString with radix 32 gives lower-case digits 0-9 and a-v with no leading
            // zeros, so short groups are padded with zeros to keep every group 8 wide. For
            // example, a group of value 5 becomes "00000005".
            String group = Long.toString(number, 32);
            token.append("0".repeat(8 - group.length())).append(group);
        }
        return token.toString();
    }
}
