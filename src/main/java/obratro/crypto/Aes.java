/*
 * Encrypts and decrypts wallet secrets with a password: PBKDF2-HMAC-SHA1 stretches the password
 * into a key, which drives AES in CBC mode with PKCS5 padding. encrypt draws a fresh salt and IV
 * and returns ciphertext, salt and IV as hex strings. decrypt needs those same three strings back,
 * with the same iteration count and key size, or it cannot recover the secret. Both directions
 * build their cipher through cipher(), and both zero the intermediate byte and char buffers they
 * create.
 */
package obratro.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import obratro.util.Constants;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class Aes {

    /**
     * Decrypts a stored secret (hex ciphertext, hex salt and IV strings) with a password; returns
     * null when the password is wrong.
     */
    public static char[] decrypt(String secretHex, String password, String saltHex, String ivHex, int iterations, int keySize)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, UnsupportedEncodingException, DecoderException {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, password.toCharArray(), saltHex, ivHex, iterations, keySize);
        byte[] plain;
        try {
            // A padding or block-size failure returns null instead of throwing, so callers must
            // check for null. A secretHex that is not valid hex still throws DecoderException.
            plain = cipher.doFinal(Hex.decodeHex(secretHex));
        } catch (BadPaddingException | IllegalBlockSizeException ex) {
            return null;
        }
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
        Arrays.fill(plain, (byte) 0);
        // The decoder's backing array can be longer than the decoded text, so only the first
        // limit() chars are copied.
        char[] result = Arrays.copyOf(chars.array(), chars.limit());
        Arrays.fill(chars.array(), '\0');
        return result;
    }

    /**
     * Encrypts a secret with a password under a new random salt and IV; returns {secret hex, salt,
     * iv} as they are stored.
     */
    public static String[] encrypt(char[] secret, char[] password, int iterations, int keySize)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, DecoderException {
        String salt = randomHex(Constants.saltAndIvSize[0]);
        String iv = randomHex(Constants.saltAndIvSize[1]);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, password, salt, iv, iterations, keySize);
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
        // The encoder's backing array can hold spare bytes past limit(); copying to limit keeps
        // them out of the plaintext.
        byte[] plain = Arrays.copyOf(bytes.array(), bytes.limit());
        Arrays.fill(bytes.array(), (byte) 0);
        // PKCS5 always pads to a whole 16-byte block. A 5-byte secret becomes 16 bytes (32 hex
        // chars); a secret of exactly 16 bytes gains a full extra block, giving 32 bytes (64 hex
        // chars).
        String secretHex = Hex.encodeHexString(cipher.doFinal(plain));
        Arrays.fill(plain, (byte) 0);
        return new String[]{secretHex, salt, iv};
    }

    private static Cipher cipher(int mode, char[] password, String saltHex, String ivHex, int iterations, int keySize)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, DecoderException {
        // keySize is in bits and sets the length of the derived key; AES accepts only 128, 192 or
        // 256, and any other size fails at cipher.init. PBEKeySpec keeps its own copy of the
        // password, which clearPassword wipes.
        PBEKeySpec spec = new PBEKeySpec(password, Hex.decodeHex(saltHex), iterations, keySize);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        spec.clearPassword();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // CBC needs the IV to decode to exactly 16 bytes; any other length makes init throw
        // InvalidAlgorithmParameterException.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Hex.decodeHex(ivHex)));
        return cipher;
    }

    /**
     * length counts characters drawn uniformly from Constants.hexAlphabet, not bytes. The hex
     * decoding in cipher() turns every two characters into one byte.
     */
    private static String randomHex(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(Constants.hexAlphabet.charAt(random.nextInt(Constants.hexAlphabet.length())));
        }
        return text.toString();
    }

}
