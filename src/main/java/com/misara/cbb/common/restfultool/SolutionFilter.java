/*
 * Captures selected inbound request headers into a per-thread map for outgoing calls to reuse, and
 * adds a trace id when none arrives. For each request not aimed at the health check, it copies the
 * headers named in HEADER_LIST and fills in a generated x-trace-bizid if missing. It then stores
 * the map through ThreadLocalUtil, runs the rest of the chain and removes the map.
 */
package com.misara.cbb.common.restfultool;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 使用过滤器保存一部分的请求头以及添加自定义traceid.
 */
public class SolutionFilter extends OncePerRequestFilter {


    private static final Logger logger = LoggerFactory.getLogger(SolutionFilter.class);

    /**
     * Matched case-sensitively against header names exactly as getHeaderNames reports them.
     */
    private static final List<String> HEADER_LIST = Arrays.asList(Constant.X_SOLUTION_ORG, Constant.X_SOLUTION_VERSION, Constant.X_TRACE_BIZID);

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {

        // Any URI containing this substring skips capture, so no map is stored for that request.
        if (request.getRequestURI().contains("/v1/healthcheck")){
            filterChain.doFilter(request, response);
            return;
        }
        Enumeration<String> headerNames = request.getHeaderNames();
        Map<String, String> headerMap = new HashMap<>(16);
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();

            if (HEADER_LIST.contains(headerName)) {
                headerMap.put(headerName, request.getHeader(headerName));
            }
        }
        // Because the trace id is always added, the map is never empty and ThreadLocalUtil.set
        // never drops it; a 36-character UUID becomes 32 hex characters once its dashes are
        // removed.
        if (headerMap.get(Constant.X_TRACE_BIZID) == null){
            headerMap.put(Constant.X_TRACE_BIZID, UUID.randomUUID().toString().replaceAll("-",""));
        }
        ThreadLocalUtil.getInstance().set(headerMap);
        try {
            filterChain.doFilter(request,response);
        } finally {
            // Clears the map, even when the chain throws, so the next request on a pooled thread
            // does not see it.
            ThreadLocalUtil.getInstance().remove();
        }
    }
}
