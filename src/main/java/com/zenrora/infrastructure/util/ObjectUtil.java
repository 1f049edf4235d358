/*
 * Turns objects into a String and back: Java serialization produces bytes, ZipUtils.gzip turns
 * them into text, and unserialize reverses both steps through ZipUtils.gunzipToByteArray and an
 * ObjectInputStream.
 */
package com.zenrora.infrastructure.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.springframework.util.Assert;

public final class ObjectUtil {
	
	private static byte[] serialize(final Object target) throws IOException {
        // Spring's Assert.notNull throws IllegalArgumentException for a null target before any
        // stream is opened.
        Assert.notNull(target);
        ByteArrayOutputStream baout = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(baout);
            try {
                out.writeObject(target);
                return baout.toByteArray();
            } finally {
                out.close();
            }
        } finally {
            baout.close();
        }
    }
	
	public static String serializeToString(final Object target) throws IOException {
        Assert.notNull(target);
        return ZipUtils.gzip(serialize(target));
    }
	
	public static <T> T unserialize(final String data, final Class<T> type) throws IOException, ClassNotFoundException {
        // Null, empty or whitespace-only data fails here with IllegalArgumentException.
        Assert.hasText(data);
        byte[] content = ZipUtils.gunzipToByteArray(data);
        return unserialize(content, type);
    }

    @SuppressWarnings("unchecked")
	private static <T> T unserialize(final byte[] content, final Class<T> type) throws IOException,
            ClassNotFoundException {
        Assert.notNull(content);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(content));
        try {
            // The cast to T is unchecked, since the type argument only fixes the static return
            // type, so a mismatch shows up as ClassCastException where the caller uses the result.
            return (T) in.readObject();
        } finally {
            in.close();
        }
    }

}
