/*
 * Keeps an HTTP request body in memory so it can be read more than once. The first getInputStream
 * call, made directly or through getReader, copies the whole body from the wrapped request into
 * baCache. That call and each later one return a new ISCache that starts at byte zero of the
 * cached bytes.
 */
package com.misara.cbb.common.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

public class CacheBody extends HttpServletRequestWrapper {
    private ByteArrayOutputStream baCache;

    public CacheBody(HttpServletRequest request) {
        super(request);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Only the first call reads the underlying stream, because it can be read once; every
        // later read must come from the cache.
        if (this.baCache == null) {
            this.makeCache();
        }
        return new ISCache();
    }

    public BufferedReader getReader() throws IOException {
        // Decodes the body as UTF-8, whatever charset the request declares.
        return new BufferedReader(new InputStreamReader(this.getInputStream(), "utf-8"));
    }

    /**
     * 将请求体全部读入内存，以便可以重复读取
     */
    private void makeCache() throws IOException {
        this.baCache = new ByteArrayOutputStream();
        IOUtils.copy(super.getInputStream(), this.baCache);
    }

    public class ISCache extends ServletInputStream {
        private ByteArrayInputStream input;

        public ISCache() {
            // toByteArray gives each stream its own copy, so two readers never share a read
            // position.
            this.input = new ByteArrayInputStream(baCache.toByteArray());
        }

        @Override
        public int read() throws IOException {
            // Returns -1 once the cached bytes are used up.
            return input.read();
        }

        @Override
        public boolean isFinished() {
            return false;
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void setReadListener(ReadListener arg0) {
        }
    }

}
