/*
 * Checks key derivation, account ids, Reed-Solomon addresses, signatures and AES storage against
 * fixed expected values. checkAccount runs one phrase through the whole chain from public key to
 * id, address and a signature of "abc". The AES test does one fresh round trip and one decryption
 * of a fixed record.
 */
package obratro.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import obratro.util.Constants;
import obratro.util.Convert;

import org.junit.Test;

public class CryptoTest {

    private static void checkAccount(String phrase, String publicKey, long id, String rs, String signature) {
        byte[] key = Crypto.getPublicKey(phrase);
        assertEquals(publicKey, Convert.toHexString(key));
        assertEquals(Long.valueOf(id), Convert.getId(key));
        // The id is boxed to Long for rsAccount. Ids above Long.MAX_VALUE are passed as their
        // negative two's-complement value.
        assertEquals(rs, Convert.rsAccount(id));
        assertEquals(signature, Convert.toHexString(Crypto.sign("abc".getBytes(StandardCharsets.UTF_8), phrase)));
    }

    @Test
    public void accountsMatchVectors() {
        checkAccount("hello world", "83fadb80eaeeace4c0af80481ea9afc8610430b6985dac608ffed62aa38c5d18",
                6931461279598751874L, "NXT-RE64-BWSF-APFQ-8ZDE2",
                "c108cfc398e7e59779f920b73d32b1ff783731c30eaeb254469047d61e3fc300"
                + "490a8e2a5dfdf9a8d9421b9ae9cc51f420dabee4b5a7ec0615739f073f9cc2e1");
        // This id is above Long.MAX_VALUE, so it is parsed as unsigned into a negative long with
        // the same 64 bits.
        checkAccount("correct horse battery staple", "8f14527a1df1ed2b418adf4c9bc71a9aed4e742836f5c5a9c70158bb6bcdc777",
                Long.parseUnsignedLong("11623955783251610612"), "NXT-YLZN-8DAS-R3V8-CQ6N4",
                "3005f686be5109e270f7d4a8fba9ddf7b6c043af9f616fbbb1481737b318fb08"
                + "603f3f35dc8cfa1eac3711fa3d58a3eeb94f7a284ae3d5f4be53a3a2982374e4");
        assertEquals("NXT-MRCC-2YLS-8M54-3CMAJ", Convert.rsAccount(Constants.genesisAccount));
    }

    @Test
    public void aesRoundTripAndWrongPassword() throws Exception {
        // The non-ASCII characters make the round trip cover multi-byte text.
        char[] secret = "a secret phrase \u00e6\u00f8".toCharArray();
        // The returned array holds the ciphertext at 0, the salt at 1 and the IV at 2, which is
        // the order decrypt takes them.
        String[] stored = Aes.encrypt(secret, "password123".toCharArray(), Constants.secretIteration, 256);
        // Salt and IV are stored as text whose lengths must equal Constants.saltAndIvSize.
        assertEquals(Constants.saltAndIvSize[0], stored[1].length());
        assertEquals(Constants.saltAndIvSize[1], stored[2].length());
        assertArrayEquals(secret, Aes.decrypt(stored[0], "password123", stored[1], stored[2], Constants.secretIteration, 256));
        // A fixed record, since a wrong key gives valid padding by chance about once in 256 tries.
        String salt = "0a7ac1d1d9bbc2a0eee500e9f423817896145f24fef6e2e5bc4c2f0faced7c26"
                + "d2b01ba1f48242e5d9b28b1c503f0a28591462e704fe97025d4e2ab1d9915327";
        String iv = "c5903a3711b133dc073055e6c8d419ab";
        String secretHex = "edbd3b07f95c0784ce80fd973173f787";
        // A record made with 1000 iterations and a 128-bit key, so decrypting it does not depend
        // on current Constants.
        assertArrayEquals("hello world".toCharArray(), Aes.decrypt(secretHex, "password123", salt, iv, 1000, 128));
        // A wrong password makes decrypt return null rather than throw.
        assertNull(Aes.decrypt(secretHex, "wrong password", salt, iv, 1000, 128));
    }

}
