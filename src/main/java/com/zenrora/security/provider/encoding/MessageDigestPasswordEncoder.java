/*
 * Hashes the password and salt, as merged by the parent's mergePasswordAndSalt, with a JDK
 * MessageDigest looked up by name on each call. A password is checked by encoding it again and
 * comparing the strings.
 */
package com.zenrora.security.provider.encoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.springframework.dao.DataAccessException;

/**
 * 用 {@link MessageDigest} 摘要 password{salt} 的密码编码器, 结果为小写十六进制或 base64.
 */
public class MessageDigestPasswordEncoder extends BaseDigestPasswordEncoder {

    private final String algorithm;

    /**
     * @param algorithm 摘要算法名, 不支持时抛出 IllegalArgumentException
     */
    public MessageDigestPasswordEncoder(String algorithm) {
        this.algorithm = algorithm;
        // Looks the algorithm up once only so that an unknown name throws IllegalArgumentException
        // from the constructor, not on the first encode.
        getMessageDigest();
    }

    @Override
    public String encodePassword(String rawPass, String salt) throws DataAccessException {
        String merged = mergePasswordAndSalt(rawPass, salt, false);
        byte[] digest = getMessageDigest().digest(merged.getBytes(StandardCharsets.UTF_8));

        if (isEncodeHashAsBase64()) {
            return Base64.getEncoder().encodeToString(digest);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two hex digits, high nibble first; masking with 0xF drops the sign
            // extension, so byte -1 (0xFF) gives "ff" and a 32-byte digest gives 64 characters.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    @Override
    public boolean isPasswordValid(String encPass, String rawPass, String salt) throws DataAccessException {
        return encodePassword(rawPass, salt).equals(encPass);
    }

    private MessageDigest getMessageDigest() {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("不支持的摘要算法: " + algorithm);
        }
    }
}
