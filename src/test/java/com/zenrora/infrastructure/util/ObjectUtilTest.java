/*
 * Serializes an authentication token to text and back. It checks that the text uses only Base64
 * characters, that the restored token equals the original with the same hash, and that a
 * non-Serializable object fails with NotSerializableException.
 */
package com.zenrora.infrastructure.util;

import com.zenrora.security.Authentication;
import com.zenrora.security.provider.UsernamePasswordAuthenticationToken;
import java.io.NotSerializableException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ObjectUtilTest {

    @Test
    void roundTripThroughJsonSafeText() throws Exception {
        Authentication t = new UsernamePasswordAuthenticationToken("tom", "pw", new String[]{"ROLE_USER"});
        String text = ObjectUtil.serializeToString(t);
        // The pattern admits only the Base64 alphabet and padding, so the text needs no escaping
        // inside a JSON string.
        assertTrue(text.matches("[A-Za-z0-9+/=]+"));
        Authentication back = ObjectUtil.unserialize(text, Authentication.class);
        assertEquals(t, back);
        assertEquals(t.hashCode(), back.hashCode());
        assertThrows(NotSerializableException.class, () -> ObjectUtil.serializeToString(new Object()));
    }
}
