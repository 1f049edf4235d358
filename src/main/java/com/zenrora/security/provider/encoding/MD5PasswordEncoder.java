/*
 * Selects MD5 as the algorithm name handed to MessageDigestPasswordEncoder when an instance is
 * constructed.
 */
package com.zenrora.security.provider.encoding;

import java.security.InvalidAlgorithmParameterException;

/**
 * A  {@link BaseDigestPasswordEncoder} that uses the MD5 message digest algorithm to encode
 * a password.
 */
public class MD5PasswordEncoder extends MessageDigestPasswordEncoder {
    public MD5PasswordEncoder(String algorithm) throws InvalidAlgorithmParameterException {
        super("MD5");
    }
}
