/*
 * Checks AESTokenValidator on tokens made by AES-encrypting a JSON payload to Base64 with a
 * 128-bit key. A token passes only if it decrypts with the validator's key to a JSON object whose
 * timestamp lies inside the validity window.
 */
package com.zenrora.security.provider.token;

import com.zenrora.security.crypto.AESCoder;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class AESTokenValidatorTest {
    private final MockHttpServletRequest req = new MockHttpServletRequest();

    private static String token(String json, String key) throws Exception {
        // 128 is the key size passed to AESCoder.
        return AESCoder.encryptToBase64(json.getBytes(UTF_8), key, 128);
    }

    @Test
    void validUnresolvableAndFailed() throws Exception {
        AESTokenValidator v = new AESTokenValidator();
        v.setSecretKey("s");
        // Validity is given in milliseconds, so a token older than one minute fails.
        v.setValidity(60_000);
        v.afterPropertiesSet();
        long now = System.currentTimeMillis();
        assertTrue(v.validate(token("{\"timestamp\":" + now + "}", "s"), req));
        // not resolvable: other key, not JSON object
        assertFalse(v.validate(token("{\"timestamp\":" + now + "}", "other"), req));
        assertFalse(v.validate(token("[" + now + "]", "s"), req));
        // validation failed: expired, no timestamp
        assertFalse(v.validate(token("{\"timestamp\":" + (now - 120_000) + "}", "s"), req));
        assertFalse(v.validate(token("{}", "s"), req));
        // A null token throws rather than returning false.
        assertThrows(TokenResolveException.class, () -> v.validate(null, req));
    }
}
