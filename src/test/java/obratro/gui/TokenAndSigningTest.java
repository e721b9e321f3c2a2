/*
 * Checks the bytes of a login token and of an offline-signed payment against the account's own
 * key. start opens the second account's secret with its password and derives the public key once.
 * Both tests share that phrase and key, and they verify signatures by re-signing the expected
 * message with Crypto.sign. notes collects dialog messages, so failure paths are checked by their
 * latest message.
 */
package obratro.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import obratro.ObraTroGUI;
import obratro.TestWallet;
import obratro.crypto.Crypto;
import obratro.util.Constants;
import obratro.util.Convert;
import obratro.util.Db;

import org.junit.BeforeClass;
import org.junit.Test;

public class TokenAndSigningTest {

    private static List<String> notes;
    private static String phrase;
    private static byte[] publicKey;

    @BeforeClass
    public static void start() {
        TestWallet.freshWithTwoAccounts();
        notes = TestWallet.answerDialogs();
        // Row 1 is the second table row, the account with id 2, whose stored public key is checked
        // below.
        ObraTroGUI.row = 1;
        phrase = new String(AccountDetails.openSecret("second password".toCharArray()));
        publicKey = Crypto.getPublicKey(phrase);
        assertEquals(Convert.toHexString(publicKey), Db.selectFromWallet("public_key", "obratro_wallet", "account_id", 2));
    }

    private static int secondsNow() {
        // Seconds elapsed since Constants.EPOCH_BEGINNING, the timestamp unit that both the token
        // and the transaction use.
        return (int) ((System.currentTimeMillis() - Constants.EPOCH_BEGINNING) / 1000);
    }

    @Test
    public void tokenHoldsPublicKeyTimestampAndSignature() {
        ObraTroGUI.generateTokenWebsiteField.setText("example.com");
        ObraTroGUI.generateTokenPasswordField.setText("second password");
        GenerateToken.generate();
        String token = ObraTroGUI.generateTokenTokenKeyField.getText();
        // 160 characters decode to 100 bytes: each group of 8 base-32 digits holds 40 bits, that
        // is 5 bytes, and 20 groups give 100.
        assertEquals(160, token.length());
        ByteBuffer data = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 160; i += 8) {
            // Each group is a base-32 number whose 5 bytes are written least significant first.
            long group = Long.parseLong(token.substring(i, i + 8), 32);
            for (int j = 0; j < 5; j++) {
                data.put((byte) (group >> (8 * j)));
            }
        }
        // The 100 bytes hold the public key at 0 to 31, the little-endian timestamp at 32 to 35
        // and the signature at 36 to 99.
        assertArrayEquals(publicKey, Arrays.copyOfRange(data.array(), 0, 32));
        int timestamp = data.getInt(32);
        // Allows 2 seconds between token creation and this check.
        assertTrue(Math.abs(secondsNow() - timestamp) <= 2);
        byte[] site = "example.com".getBytes(StandardCharsets.UTF_8);
        // The signed message is the site bytes followed by the public key and the 4-byte
        // timestamp, which is 36 bytes beyond the site length.
        ByteBuffer message = ByteBuffer.allocate(site.length + 36).order(ByteOrder.LITTLE_ENDIAN).put(site).put(publicKey).putInt(timestamp);
        assertArrayEquals(Crypto.sign(message.array(), phrase), Arrays.copyOfRange(data.array(), 36, 100));

        ObraTroGUI.generateTokenPasswordField.setText("wrong password");
        GenerateToken.generate();
        // A wrong password leaves the token field empty and reports the mismatch as the latest
        // dialog message.
        assertEquals("", ObraTroGUI.generateTokenTokenKeyField.getText());
        assertEquals("Password does not match with encryption!", notes.get(notes.size() - 1));
        ObraTroGUI.generateTokenPasswordField.setText("short");
        GenerateToken.generate();
        assertEquals("Password must contain at least 8 characters!", notes.get(notes.size() - 1));
    }

    @Test
    public void signedPaymentHasTheLayoutAndSignature() {
        // Signs a payment to the given recipient of 12.5 with a fee of 1, both in whole units.
        byte[] transaction = OfflineSigning.signTransaction(phrase, "11623955783251610612", "12.5", "1");
        // 352 hex characters are 176 bytes.
        assertEquals(352, Convert.toHexString(transaction).length());
        ByteBuffer read = ByteBuffer.wrap(transaction).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0, read.get());
        assertEquals(16, read.get());
        assertTrue(Math.abs(secondsNow() - read.getInt()) <= 2);
        assertEquals(500, read.getShort());
        byte[] sender = new byte[32];
        read.get(sender);
        assertArrayEquals(publicKey, sender);
        assertEquals(Long.parseUnsignedLong("11623955783251610612"), read.getLong());
        // Amount and fee are stored as whole units times 10^8, so 12.5 becomes 1250000000 and 1
        // becomes 100000000.
        assertEquals(1250000000L, read.getLong());
        assertEquals(100000000L, read.getLong());
        // Bytes 64 to 95 must all be zero.
        assertArrayEquals(new byte[32], Arrays.copyOfRange(transaction, 64, 96));
        // Skips past the signature in bytes 96 to 159 to read the fields stored after it.
        read.position(160);
        assertEquals(0, read.getInt());
        assertEquals(153297, read.getInt());
        assertEquals(-2428234447642445921L, read.getLong());
        byte[] unsigned = transaction.clone();
        // The signature is checked against the transaction with its own signature bytes zeroed, so
        // they are cleared before re-signing.
        Arrays.fill(unsigned, 96, 160, (byte) 0);
        assertArrayEquals(Crypto.sign(unsigned, phrase), Arrays.copyOfRange(transaction, 96, 160));
    }
}
