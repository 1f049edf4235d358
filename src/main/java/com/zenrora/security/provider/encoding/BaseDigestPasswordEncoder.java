/*
 * Holds a flag, false by default, for whether digest-based encoders render their hash as Base64;
 * it adds no encoding logic of its own.
 */
package com.zenrora.security.provider.encoding;

/**
 * 提供 BASE_64 编码支持.
 *
 */
public abstract class BaseDigestPasswordEncoder extends BasePasswordEncoder {

    /**
     * hash值是否采用base64编码.
     */
    private boolean encodeHashAsBase64 = false;

    public boolean isEncodeHashAsBase64() {
        return encodeHashAsBase64;
    }

    public void setEncodeHashAsBase64(boolean encodeHashAsBase64) {
        this.encodeHashAsBase64 = encodeHashAsBase64;
    }
}
