/*
 * Reads the whole request body into memory once, at construction, and serves every later stream or
 * reader read from that byte array. This lets several filters and the target each read the body
 * from the start. The array can be swapped to rewrite the body, and the length methods follow the
 * current array. A no-argument session lookup uses a fixed create-or-not flag.
 */
package com.zenrora.infrastructure.interceptor.support;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

/**
 * 缓存请求主体的包装器, 主体可以被反复读取, 也可以被替换
 */
public class GenericRequestWrapper extends HttpServletRequestWrapper {

    private final boolean allowCreateSession;
    private byte[] data;

    public GenericRequestWrapper(HttpServletRequest request, boolean allowCreateSession) throws IOException {
        super(request);
        this.allowCreateSession = allowCreateSession;
        // This drains the wrapped stream fully, so the underlying request stream is consumed and
        // only this copy holds the body.
        this.data = IOUtils.toByteArray(request.getInputStream());
    }

    public byte[] getRequestData() {
        return data;
    }

    public void setRawData(byte[] data) {
        // Replaces the body seen by later getInputStream, getReader and length calls; streams
        // already handed out keep reading the old array.
        this.data = data;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Each call starts a new stream at byte 0, so repeated reads all see the full body.
        final ByteArrayInputStream in = new ByteArrayInputStream(data);
        return new ServletInputStream() {
            @Override
            public int read() throws IOException {
                return in.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return in.read(b, off, len);
            }

            @Override
            public boolean isFinished() {
                // The stream counts as finished once no bytes remain; for an empty body that is
                // true at once.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Only blocking reads are offered; asynchronous reading is refused.
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String encoding = getCharacterEncoding();
        // Falls back to UTF-8 when the request declares no character encoding.
        return new BufferedReader(new InputStreamReader(getInputStream(), null == encoding ? "UTF-8" : encoding));
    }

    @Override
    public int getContentLength() {
        // Reports the cached array's length, so the value stays right after setRawData changes the
        // body.
        return data.length;
    }

    @Override
    public long getContentLengthLong() {
        return data.length;
    }

    @Override
    public HttpSession getSession() {
        // When allowCreateSession is false, getSession() returns null instead of creating a
        // session if none exists.
        return getSession(allowCreateSession);
    }
}
