package obratro.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

public class KeyLength {

    /**
     * Returns true when the JVM allows AES keys of 256 bits or more.
     */
    public static boolean isUnlimitedKeyStrength() throws NoSuchAlgorithmException {
        return Cipher.getMaxAllowedKeyLength("AES") >= 256;
    }

}
