/*
 * Compresses bytes with gzip and encodes the result as Base64 text; gunzipToByteArray reverses
 * gzip exactly.
 */
package com.zenrora.infrastructure.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * gzip 压缩工具, 压缩结果以 Base64 文本表示, 可以放进 JSON
 */
public final class ZipUtils {

    public static String gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the buffer is read only after the try
        // block ends.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bout)) {
            gzip.write(data);
        }
        return Base64.getEncoder().encodeToString(bout.toByteArray());
    }

    public static byte[] gunzipToByteArray(String data) throws IOException {
        // Malformed Base64 throws IllegalArgumentException, and input that is not gzip throws an
        // IOException.
        try (GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            return IOUtils.toByteArray(gunzip);
        }
    }
}
