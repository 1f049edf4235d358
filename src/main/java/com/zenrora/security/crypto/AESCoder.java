/*
 * Encrypts bytes to Base64 text and decrypts Base64 back to bytes with AES, deriving the key from
 * a passphrase string.
 */
package com.zenrora.security.crypto;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密, 密文以 Base64 表示
 */
public final class AESCoder {

    /**
     * ECB mode takes no IV, so the same key and plaintext always give the same ciphertext.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encryptToBase64(byte[] data, String key, int keySize) throws IllegalBlockSizeException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, NoSuchPaddingException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, keySize).doFinal(data));
    }

    public static byte[] decrypt(byte[] base64Text, String key, int keySize) throws IllegalBlockSizeException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, NoSuchPaddingException {
        // The input is Base64 text as bytes. A wrong key or altered data usually shows up as
        // BadPaddingException.
        return cipher(Cipher.DECRYPT_MODE, key, keySize).doFinal(Base64.getDecoder().decode(base64Text));
    }

    /** AES 密钥取 key 的 UTF-8 字节做 SHA-256 后的前 keySize / 8 个字节 */
    private static Cipher cipher(int mode, String key, int keySize) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // keySize 128 uses the first 16 of the 32 digest bytes, and 256 uses all 32. Any size
        // giving a length other than 16, 24 or 32 bytes makes init throw InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, keySize / 8), "AES"));
        return cipher;
    }
}
