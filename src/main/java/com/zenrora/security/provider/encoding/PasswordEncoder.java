/*
 * Contract for turning a raw password plus salt into its stored form, and for checking a presented
 * raw password against a stored one. DaoAuthenticationProvider calls isPasswordValid with the
 * stored password first, then the presented password and the user's salt. Encoders signal
 * storage-related failure through DataAccessException.
 */
package com.zenrora.security.provider.encoding;

import org.springframework.dao.DataAccessException;

public interface PasswordEncoder {
    /**
     * Encode the raw password. Generally, a good encoding algorithm applies a
     * SHA-1 or greater hash combined with an 8-byte or greater randomly generated
     * salt.
     *
     * @param rawPass
     * @param salt
     * @return the encoded password (usually a Base64-encoded hash of the
     * concatenated password and salt)
     * @throws DataAccessException
     */
    String encodePassword(String rawPass, String salt) throws DataAccessException;

    /**
     * Validates an encoded password.
     * For now throw DataAccessException for Database-Based-Authentication.
     *
     * @param encPass 加密后的密码
     * @param rawPass 客户端输入的明文密码
     * @param salt    加密所使用的盐值
     * @return true or false
     * @throws DataAccessException
     */
    boolean isPasswordValid(String encPass, String rawPass, String salt)
            throws DataAccessException;

}
