/*
 * Wraps every HTTP request so that everything further down the chain reads HTML-escaped input,
 * while other request kinds pass through untouched. Parameters are escaped again on every read
 * through the static escape helper. A JSON body is read and escaped only once, when the wrapper is
 * built, and is then served from memory with a matching content length. Non-JSON bodies are left
 * to CacheBody.
 */
package com.misara.cbb.common.filter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

/**
 * Passes the request on with its parameter values and, for a JSON request, its body HTML-escaped
 * through HTMLEscapeJsonMapper. The body is read through CacheBody.
 */
public class BaseHtmlEscapeFilter implements Filter {
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        if (request instanceof HttpServletRequest) {
            chain.doFilter(new EscapedRequest((HttpServletRequest) request), response);
        } else {
            chain.doFilter(request, response);
        }
    }

    /**
     * Goes through UTF-8 bytes because the mapper escapes bytes, and a null value stays null, so a
     * missing parameter stays missing. The checked IOException becomes unchecked, so the parameter
     * getters need no throws clause.
     */
    private static String escape(String value) {
        try {
            return value == null ? null
                : new String(HTMLEscapeJsonMapper.stringHtmlEscape(value.getBytes("UTF-8")), "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException("escape parameter failed", e);
        }
    }

    /**
     * The request as the application sees it: escaped parameters and, when the content type is
     * JSON, an escaped body whose length is the content length.
     */
    private static class EscapedRequest extends CacheBody {
        /**
         * Null when the content type is not JSON; body reads and lengths then fall back to
         * CacheBody.
         */
        private final byte[] escapedBody;

        EscapedRequest(HttpServletRequest request) throws IOException {
            super(request);
            String type = request.getContentType();
            // The match ignores case and accepts any type that contains json, such as
            // application/json;charset=UTF-8. Locale.ENGLISH keeps the lowercasing independent of
            // the default locale. Because the body is read here, a read failure throws from the
            // constructor, and doFilter then fails before the chain runs.
            escapedBody = type != null && type.toLowerCase(Locale.ENGLISH).contains("json")
                ? HTMLEscapeJsonMapper.jsonHtmlEscape(IOUtils.toByteArray(super.getInputStream())) : null;
        }

        @Override
        public String getParameter(String name) {
            return escape(super.getParameter(name));
        }

        @Override
        public String[] getParameterValues(String name) {
            String[] values = super.getParameterValues(name);
            if (values == null) {
                return null;
            }
            String[] escaped = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                escaped[i] = escape(values[i]);
            }
            return escaped;
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            Map<String, String[]> escaped = new LinkedHashMap<>();
            // The map is rebuilt on every call through getParameterValues, so each value is
            // escaped exactly as a single lookup would escape it. LinkedHashMap keeps the order in
            // which the underlying map iterates.
            for (String name : super.getParameterMap().keySet()) {
                escaped.put(name, getParameterValues(name));
            }
            return escaped;
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            if (escapedBody == null) {
                return super.getInputStream();
            }
            // Each call makes a new stream, so the escaped body can be read again from its start.
            ByteArrayInputStream input = new ByteArrayInputStream(escapedBody);
            return new ServletInputStream() {
                @Override
                public int read() {
                    return input.read();
                }

                @Override
                public boolean isFinished() {
                    // True once every byte has been read, and at once for an empty body.
                    return input.available() == 0;
                }

                @Override
                public boolean isReady() {
                    // The bytes are already in memory, so a read never blocks.
                    return true;
                }

                @Override
                public void setReadListener(ReadListener listener) {
                }
            };
        }

        @Override
        public int getContentLength() {
            // Escaping can change the byte count, so both lengths report the escaped array; a
            // reader that sizes its buffer from them then gets the whole body.
            return escapedBody == null ? super.getContentLength() : escapedBody.length;
        }

        @Override
        public long getContentLengthLong() {
            return escapedBody == null ? super.getContentLengthLong() : escapedBody.length;
        }
    }
}
