/*
 * Derives Curve25519 public keys and signatures from a secret phrase using BouncyCastle's
 * Weierstrass form of the curve. x coordinates are converted back to Montgomery form for output.
 * The phrase is hashed with SHA-256 and clamped into a scalar. Both getPublicKey and sign multiply
 * the base point by such scalars and write the results as 32-byte little-endian values.
 */
package obratro.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECPoint;

public class Crypto {

    private static final X9ECParameters curve = CustomNamedCurves.getByName("curve25519");
    /**
     * p is the field prime that coordinates are reduced by; q is the order of the base point,
     * which all scalar arithmetic in sign is reduced by.
     */
    private static final BigInteger p = curve.getCurve().getField().getCharacteristic();
    private static final BigInteger q = curve.getN();
    // Weierstrass x minus this offset (486662 / 3 mod p) gives the Montgomery x.
    private static final BigInteger offset = BigInteger.valueOf(486662).multiply(BigInteger.valueOf(3).modInverse(p)).mod(p);

    /**
     * Returns the 32-byte public key (Montgomery x of k*G, little-endian) of a secret phrase.
     */
    public static byte[] getPublicKey(String secretPhrase) {
        return montgomeryX(multiply(privateKey(secretPhrase)));
    }

    /**
     * Signs a message with a secret phrase and returns the 64-byte signature v || h.
     */
    public static byte[] sign(byte[] message, String secretPhrase) {
        BigInteger k = privateKey(secretPhrase);
        // The public key keeps only the x coordinate, which is the same for k*G and (q-k)*G since
        // they differ only in the sign of y. The parity of y picks one of the two scalars
        // consistently.
        boolean odd = multiply(k).getAffineYCoord().toBigInteger().testBit(0);
        BigInteger s = (odd ? k : q.subtract(k)).mod(q).modInverse(q);
        byte[] m = sha256(message);
        // x depends only on the message hash and s, so signing the same message with the same
        // phrase always gives the same signature.
        byte[] xBytes = sha256(concat(m, toLittleEndian(s)));
        clamp(xBytes);
        BigInteger x = fromLittleEndian(xBytes);
        byte[] h = sha256(concat(m, montgomeryX(multiply(x))));
        // h read as a little-endian number can exceed q; the final mod q brings v back into range.
        BigInteger v = x.subtract(fromLittleEndian(h)).multiply(s).mod(q);
        return concat(toLittleEndian(v), h);
    }

    private static BigInteger privateKey(String secretPhrase) {
        byte[] k = sha256(secretPhrase.getBytes(StandardCharsets.UTF_8));
        clamp(k);
        return fromLittleEndian(k);
    }

    private static void clamp(byte[] k) {
        // Clears the low three bits of the first byte (the scalar becomes a multiple of 8), clears
        // the top bit and sets bit 6 of the last byte. Every key therefore lies in [2^254, 2^255).
        // The array must be at least 32 bytes long.
        k[0] &= (byte) 248;
        k[31] &= 127;
        k[31] |= 64;
    }

    private static ECPoint multiply(BigInteger k) {
        // normalize converts to affine coordinates, which getAffineXCoord and getAffineYCoord
        // require.
        return curve.getG().multiply(k).normalize();
    }

    private static byte[] montgomeryX(ECPoint point) {
        return toLittleEndian(point.getAffineXCoord().toBigInteger().subtract(offset).mod(p));
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static BigInteger fromLittleEndian(byte[] bytes) {
        byte[] big = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            big[i] = bytes[bytes.length - 1 - i];
        }
        return new BigInteger(1, big);
    }

    private static byte[] toLittleEndian(BigInteger value) {
        byte[] big = value.toByteArray();
        byte[] result = new byte[32];
        // toByteArray adds a leading zero sign byte when the top bit is set, so a 32-byte value
        // can come back as 33 bytes. Taking only the lowest 32 drops that byte. Shorter values
        // leave the high end zero: the value 1 gives {1, 0, …, 0}.
        for (int i = 0; i < 32 && i < big.length; i++) {
            result[i] = big[big.length - 1 - i];
        }
        return result;
    }

}
