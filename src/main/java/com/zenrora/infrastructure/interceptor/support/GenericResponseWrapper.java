/*
 * Captures everything downstream code writes (body bytes, content type and headers) in memory
 * instead of the real response. A later step can then read and replace the body before anything is
 * sent. The byte stream and the character writer both feed one buffer, and the writer is flushed
 * before the buffer is read or replaced so no pending characters are lost. Content type and
 * headers are kept locally, Content-Length is dropped, and header queries answer from the local
 * map.
 */
package com.zenrora.infrastructure.interceptor.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.springframework.http.MediaType;
import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * 缓冲响应主体和响应头的包装器, 由 ServletResponseWrappingFilter 最后写回真实的响应
 */
public class GenericResponseWrapper extends HttpServletResponseWrapper {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * The map is case-insensitive, so "X-Token" and "x-token" share one entry; insertion order is
     * kept for getHeaderNames.
     */
    private final Map<String, List<String>> headers = new LinkedCaseInsensitiveMap<>();
    /**
     * Held only here; setContentType never reaches the wrapped response.
     */
    private String contentType;
    /**
     * Created lazily and then reused, so getOutputStream always returns the same instance.
     */
    private ServletOutputStream outputStream;
    private PrintWriter writer;

    public GenericResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    public byte[] getData() {
        // Flushes first so text written through getWriter but still held in the PrintWriter is
        // included.
        flushWriter();
        return buffer.toByteArray();
    }

    public void reAttachData(byte[] data) {
        flushWriter();
        // The flush must come before the reset. Otherwise characters still in the writer would be
        // appended after the new data on the next flush.
        buffer.reset();
        buffer.write(data, 0, data.length);
    }

    private void flushWriter() {
        if (null != writer) {
            writer.flush();
        }
    }

    @Override
    public ServletOutputStream getOutputStream() {
        if (null == outputStream) {
            // Writes go only to the in-memory buffer; nothing reaches the wrapped response's
            // stream.
            outputStream = new ServletOutputStream() {
                @Override
                public void write(int b) {
                    buffer.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    buffer.write(b, off, len);
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                    throw new UnsupportedOperationException();
                }
            };
        }
        return outputStream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (null == writer) {
            // The writer wraps the same buffering stream, so getWriter and getOutputStream write
            // into one buffer. The encoding is fixed once, when the writer is first created.
            writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
        }
        return writer;
    }

    /** 只刷新缓冲, 不提交真实的响应 */
    @Override
    public void flushBuffer() {
        flushWriter();
    }

    @Override
    public String getCharacterEncoding() {
        // The charset comes from the local content type, so "text/html;charset=GBK" gives GBK.
        // With no charset parameter, the wrapped response's encoding is used. A type that cannot
        // be parsed makes parseMediaType throw.
        Charset charset = null == contentType ? null : MediaType.parseMediaType(contentType).getCharset();
        return null == charset ? super.getCharacterEncoding() : charset.name();
    }

    @Override
    public void setContentType(String type) {
        this.contentType = type;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    /** 主体还可能被改写, 长度不传给真实的响应 */
    @Override
    public void setContentLength(int len) {
    }

    @Override
    public void setContentLengthLong(long len) {
    }

    @Override
    public void setHeader(String name, String value) {
        // Drops earlier values, then adds one through addHeader so the Content-Type and
        // Content-Length rules still apply.
        headers.remove(name);
        addHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        // Content-Type goes to the content type field rather than the header map. Content-Length
        // is discarded, matching the no-op setContentLength.
        if ("Content-Type".equalsIgnoreCase(name)) {
            setContentType(value);
        } else if (!"Content-Length".equalsIgnoreCase(name)) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    @Override
    public void setIntHeader(String name, int value) {
        setHeader(name, String.valueOf(value));
    }

    @Override
    public void addIntHeader(String name, int value) {
        addHeader(name, String.valueOf(value));
    }

    @Override
    public boolean containsHeader(String name) {
        // Also checks the wrapped response, which may hold headers set before wrapping; the
        // getters below read only the local map.
        return headers.containsKey(name) || super.containsHeader(name);
    }

    @Override
    public String getHeader(String name) {
        List<String> values = headers.get(name);
        // Returns the first value when a name was added several times.
        return null == values ? null : values.get(0);
    }

    @Override
    public Collection<String> getHeaders(String name) {
        List<String> values = headers.get(name);
        // Returns a copy, so callers cannot change the stored list.
        return null == values ? new ArrayList<String>() : new ArrayList<>(values);
    }

    @Override
    public Collection<String> getHeaderNames() {
        return new ArrayList<>(headers.keySet());
    }
}
