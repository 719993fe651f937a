/*
 * Rejects HTTP requests whose Referer header does not name this server, answering 400 with a fixed
 * error body through HttpContextUtil. Matching requests go on down the chain.
 */
package com.misara.cbb.common.filter;

import com.misara.cbb.common.util.HttpContextUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityRefererFilter implements Filter {
    private static final int HTTP_CODE_400 = 400;
    private static final int ERR_CODE_BAD_REQUEST = 405420061;
    private static Logger log = LoggerFactory.getLogger(SecurityRefererFilter.class);

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest servletReq, ServletResponse servletRsp, FilterChain chain)
        throws IOException, ServletException {
        log.info("verify http referer...");
        // A request that is not HTTP gets no response from this filter and is not passed down the
        // chain.
        if (servletReq instanceof HttpServletRequest && servletRsp instanceof HttpServletResponse) {

            HttpServletRequest httpRequest = (HttpServletRequest) servletReq;
            HttpServletResponse httpResponse = (HttpServletResponse) servletRsp;
            String referer = httpRequest.getHeader("referer");
            if (!StringUtils.isEmpty(referer)) {
                referer = referer.trim().replaceFirst("^https://", "");
            }
            String sitePart = httpRequest.getServerName().trim();
            if (referer == null || !isSameHost(referer, sitePart)) {
                HttpContextUtil .writeResponse(httpResponse, HTTP_CODE_400, ERR_CODE_BAD_REQUEST, "The request is illegal!");
                return;
            }else{
                chain.doFilter(servletReq, servletRsp);
            }
        }
    }

    // 主机名之后必须是结尾或端口、路径等分隔符，防止 host.other 之类的前缀匹配
    private static boolean isSameHost(String referer, String sitePart) {
        if (!referer.startsWith(sitePart)) {
            return false;
        }
        // The comparison is case-sensitive. For example, example.com.other/ fails because '.'
        // follows the host, while a bare example.com passes on the length check.
        return referer.length() == sitePart.length() || "/:?#".indexOf(referer.charAt(sitePart.length())) >= 0;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }
}
