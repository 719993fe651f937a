/*
 * Sends requests whose path appears in the notEscapeUrls init parameter straight down the chain,
 * and hands every other request to a BaseHtmlEscapeFilter.
 */
package com.misara.cbb.common.filter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class HtmlEscapeFilter implements Filter {
    private List<String> notEscapeUrlList;
    private BaseHtmlEscapeFilter htmlEscapeFilter = new BaseHtmlEscapeFilter();

    @Override
    public void init(FilterConfig filterConfig) {
        String notEscapeUrls = filterConfig.getInitParameter("notEscapeUrls");
        if(notEscapeUrls != null) {
            // Entries are split on commas and not trimmed, so "/a, /b" stores " /b", which no path
            // matches. Without the parameter the list stays null and no request bypasses the
            // delegate.
            this.notEscapeUrlList = Arrays.asList(notEscapeUrls.split(","));
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        if(notEscapeUrlList != null &&
            request instanceof HttpServletRequest &&
            notEscapeUrlList.contains(normalizeURL((HttpServletRequest) request))) {
            chain.doFilter(request, response);
            return;
        }
        htmlEscapeFilter.doFilter(request, response, chain);
    }

    private String normalizeURL(HttpServletRequest httpRequest){
        // The query string is left out. For example, context /app, servlet /rest and path info /x
        // give /app/rest/x, which must equal a list entry exactly.
        String uri = httpRequest.getContextPath()+httpRequest.getServletPath();
        String pathInfo = httpRequest.getPathInfo();
        if(pathInfo != null){
            uri = uri + pathInfo;
            return uri;
        } else {
            return uri;
        }
    }

}
