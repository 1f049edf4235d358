/*
 * Pins the output of the plain-text and digest password encoders. The plain-text encoder appends
 * the salt in braces, rejects salts containing an opening brace, and can split a stored value back
 * into password and salt. The digest encoders hash input and salt and emit hex or Base64. The
 * static salt source is checked too, because it refuses to initialise without a salt.
 */
package com.zenrora.security.provider.encoding;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.security.provider.dao.salt.StaticSaltSource;
import org.junit.jupiter.api.Test;

class PasswordEncoderTest {

    @Test
    void plainTextMergesSaltComparesAndSplits() {
        PlainTextPasswordEncoder enc = new PlainTextPasswordEncoder();
        assertEquals("secret{salt}", enc.encodePassword("secret", "salt"));
        // A blank salt is left off entirely rather than appended in braces.
        assertEquals("secret", enc.encodePassword("secret", " "));
        assertThrows(IllegalArgumentException.class, () -> enc.encodePassword("secret", "a{b"));
        assertTrue(enc.isPasswordValid("secret{salt}", "secret", "salt"));
        assertFalse(enc.isPasswordValid("SECRET{salt}", "secret", "salt"));
        enc.setIgnorePasswordCase(true);
        assertTrue(enc.isPasswordValid("SECRET{salt}", "secret", "salt"));
        assertArrayEquals(new String[]{"secret", "salt"}, enc.obtainPasswordAndSalt("secret{salt}"));
        // A value without braces splits into the whole value and an empty salt, while a blank
        // value is rejected.
        assertArrayEquals(new String[]{"secret", ""}, enc.obtainPasswordAndSalt("secret"));
        assertThrows(IllegalArgumentException.class, () -> enc.obtainPasswordAndSalt(" "));
    }

    @Test
    void digestEncodersGiveKnownHexAndBase64() throws Exception {
        MD5PasswordEncoder md5 = new MD5PasswordEncoder("ignored");
        assertEquals("0b6e7ed0d014cf2eb0ead61146c28f67", md5.encodePassword("secret", "salt"));
        // The Base64 form is switched on per encoder and must describe the same digest as the hex
        // form above.
        md5.setEncodeHashAsBase64(true);
        assertEquals("CwYDr04NzCNguD2pJ4WAJX==", md5.encodePassword("secret", "salt"));
        assertEquals("b028c43fd4abe6f985473fb4953041a4d7dfa680", new SHAPasswordEncoder().encodePassword("secret", "salt"));
        assertEquals("finwh8LElH4zkP4qs+d27kBE8NCL9eguXSY/LRW4Awo=",
                new SHAPasswordEncoder(256, true).encodePassword("secret", "salt"));
        // Only supported SHA strengths are accepted, and 7 is not one of them.
        assertThrows(IllegalArgumentException.class, () -> new SHAPasswordEncoder(7));
        // shipped demo user: sha256("user123{bar}"), salt from StaticSaltSource
        StaticSaltSource salts = new StaticSaltSource();
        // afterPropertiesSet fails until a static salt has been set.
        assertThrows(IllegalArgumentException.class, salts::afterPropertiesSet);
        salts.setStaticSalt("bar");
        SHAPasswordEncoder sha = new SHAPasswordEncoder(256);
        String stored = "20ec4e536f187b5acec448e3c381e610941b728c98f93828c09555ab6a93f6f3";
        // The static source returns its salt even for a null argument.
        assertTrue(sha.isPasswordValid(stored, "user123", salts.getSalt(null)));
        // Non-ASCII input with an empty salt pins how the password is turned into bytes before
        // hashing.
        assertEquals("f59320018e3a023aa52526420be710cc278d9c733cddd507c4a81688ba1f3510",
                sha.encodePassword("pässwort", ""));
    }
}
