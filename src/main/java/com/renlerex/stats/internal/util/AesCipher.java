/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key built
 * from a string and one IV shared by both directions, so data decrypts only with the same key
 * string.
 */
package com.renlerex.stats.internal.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * Encrypt and decrypt must use the same IV, so changing this value makes existing ciphertext
     * undecryptable.
     */
    private static final IvParameterSpec iv = new IvParameterSpec("0102030405060708"
                                                                         .getBytes());

    private static Key buildKey(String key) {
        // Key bytes come from the platform default charset; AES needs 16, 24 or 32 bytes,
        // otherwise cipher init throws InvalidKeyException.
        return new SecretKeySpec(key.getBytes(), "AES");
    }

    public static byte[] decrypt(byte[] cipherData, String key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, buildKey(key), iv);
        return cipher.doFinal(cipherData);
    }

    public static byte[] encrypt(byte[] data, String key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, buildKey(key), iv);
        return cipher.doFinal(data);
    }
}
