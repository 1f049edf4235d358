/*
 * Builds the algorithm name by appending strength to "SHA-", so strength 256 gives "SHA-256" and
 * the no-argument constructor gives "SHA-1". The third constructor also sets the Base64 output
 * flag.
 */
package com.zenrora.security.provider.encoding;

/**
 * A {@link BaseDigestPasswordEncoder} that uses the SHA message digest algorithm
 * to encode a password. The SHA algorithm can be parameterized by {@link
 * #SHAPasswordEncoder(int)}.
 * 
 *
 */
public class SHAPasswordEncoder extends MessageDigestPasswordEncoder{

	public SHAPasswordEncoder(){
		this(1);
	}
	
	public SHAPasswordEncoder(int strength) {
		super("SHA-" + strength);
	}
	
	public SHAPasswordEncoder(int strength, boolean encodeHashAsBase64) {
        super("SHA-" + strength);
        setEncodeHashAsBase64(encodeHashAsBase64);
    }
}
