/*
 * Runs every HTTP request through a JavaScript filter before it reaches the rest of the chain.
 * init starts a one-thread executor that loads the scripts listed in main.conf, evaluates them
 * once with function_name set to init, and then sets ini. Each request waits, polling once a
 * second, until ini is set. It then wraps the request in CacheBody and evaluates the same compiled
 * script with function_name set to filter, along with bindings for the request, response, chain,
 * shared cache and a retmap. The exports entry in retmap decides whether the chain continues. When
 * no script is loaded, the response gets status 404.
 */
package com.misara.cbb.common.filter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.script.Bindings;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptException;
import javax.script.SimpleBindings;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityFilter implements Filter {
    /**
     * 用于与过滤函数进行交换数据
     */
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    private static final String INIT_RESOURCE_LIST_URI = "/com/misara/cbb/common/filter/conf/main.conf";
    private static final int HTTP_NOT_FOUND = 404;
    /**
     * Assigned on the init thread before ini is written. The volatile write and read of ini make
     * this assignment visible to any request thread that has seen ini as true.
     */
    private CompiledScript cacheScript;
    /**
     * Set by the init task once it is done: after the script's init branch succeeds, or after
     * loading or init failed and the script was dropped. Volatile so request threads see it.
     */
    private volatile boolean ini;

    private String normalizeURL(HttpServletRequest httpRequest) {
        String uri = httpRequest.getContextPath() + httpRequest.getServletPath();
        String pathInfo = httpRequest.getPathInfo();
        if (pathInfo != null) {
            uri = uri + pathInfo;
            return uri;
        } else {
            return uri;
        }
    }

    @Override
    public void doFilter(ServletRequest sreq, ServletResponse srep, FilterChain chain) throws ServletException {
        if (sreq instanceof HttpServletRequest && srep instanceof HttpServletResponse) {
            // An interrupt ends the wait early, so filter may run before init has finished, find
            // cacheScript null and answer 404.
            while (!ini) {
                try {
                    LOGGER_ROOT.error("not ini");
                    TimeUnit.SECONDS.sleep(1);

                } catch (InterruptedException e) {
                    LOGGER_ROOT.error("sleep interrupted", e);
                    break;

                }
            }
            filter((HttpServletRequest) sreq, srep, chain);
        } else {
            // A request that is not HTTP is not passed on to the chain.
            LOGGER_ROOT.error("cast request or response failed!");
        }
    }

    //合规性过滤函数
    private void filter(HttpServletRequest request, ServletResponse response, FilterChain chain)
        throws ServletException {
        HttpServletResponse srep = (HttpServletResponse) response;

        try {
            //包装请求
            ServletRequest requestWrapper = new CacheBody(request);
            Bindings inputObjects = new SimpleBindings();
            Map<String, Object> retmap = new ConcurrentHashMap<>();
            // Because the default is false, a script that never sets exports stops every request.
            // Only true, or removing the key, lets the request through.
            retmap.put("exports", false);
            inputObjects.put("cache", cache);
            inputObjects.put("req", requestWrapper);
            //因为请求体已经被getReader方法读取并缓存，所以必须用缓存起来的请求去访问下一个filter和servlet
            inputObjects.put("method", request.getMethod());
            inputObjects.put("req_url", normalizeURL(request));
            inputObjects.put("rep", srep);
            inputObjects.put("chain", chain);
            //func返回js对象，以retmap方式返回给上级函数，这里默认是false
            inputObjects.put("retmap", retmap);

            inputObjects.put("function_name", "filter");

            if (cacheScript != null) {
                //将global_scope挂载到js上
                inputObjects.put("global_scope", cacheScript.getEngine().getContext().getBindings(ScriptContext.GLOBAL_SCOPE));
                cacheScript.eval(inputObjects);

                Object ret = retmap.get("exports");

                // Stopping here writes nothing to the response and skips the chain.
                if (ret != null && !(Boolean) ret) {
                    LOGGER_ROOT.error("request error,return 404");
                    return;
                }
                chain.doFilter(requestWrapper, response);
            } else {
                srep.setStatus(HTTP_NOT_FOUND);
            }


        } catch (IOException e) {
            if (LOGGER_ROOT.isErrorEnabled()) {
                LOGGER_ROOT.error("load script file fail");
            }
            // The IOException may come from reading the body or from later filters. Either way it
            // becomes a ServletException without its cause.
            throw new ServletException("securityfilter io error");
        } catch (ServletException e) {
            if (LOGGER_ROOT.isErrorEnabled()) {

                LOGGER_ROOT.error("handle servlet fail", e.getMessage());
            }
            throw e;
        } catch (ScriptException e) {
            if (LOGGER_ROOT.isErrorEnabled()) {
                LOGGER_ROOT.error("run script fail", e.getMessage());
            }
            throw new ServletException("securityfilter script error");
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
        // With one core thread and a one-minute keep-alive that now applies to core threads, the
        // pool's thread ends once the single init task has been idle that long.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(() -> {
            // init itself returns at once. Loading and compiling happen on the pool thread while
            // early requests wait in doFilter.
            cacheScript = ScriptUtil.INSTANCE.loadResourceScriptListURI(INIT_RESOURCE_LIST_URI);
            if (cacheScript == null) {
                // No script could be loaded: requests are answered 404 instead of waiting.
                LOGGER_ROOT.error("load script fail, all functions will disable!");
                ini = true;
                return;
            }
            Bindings inputObjects = new SimpleBindings();
            // Only the init run receives the logger; filter runs do not get it.
            inputObjects.put("logger_root", LOGGER_ROOT);
            inputObjects.put("cache", cache);
            inputObjects.put("function_name", "init");

            inputObjects.put("global_scope", cacheScript.getEngine().getContext().getBindings(ScriptContext.GLOBAL_SCOPE));

            try {
                cacheScript.eval(inputObjects);
            } catch (ScriptException e) {
                if (LOGGER_ROOT.isErrorEnabled()) {
                    LOGGER_ROOT.error("init filter fail, all functions will disable! " + e.getMessage());
                }
                // The script is dropped, so requests are answered 404 instead of waiting.
                cacheScript = null;
                ini = true;
                return;
            }

            if (LOGGER_ROOT.isErrorEnabled()) {
                LOGGER_ROOT.error("init filter ok, security check will enable!");
            }
            ini = true;
        });
    }

    @Override
    public void destroy() {
    }

    /**
     * 本地日志
     */
    private static final Logger LOGGER_ROOT = LoggerFactory.getLogger(SecurityFilter.class);
}
