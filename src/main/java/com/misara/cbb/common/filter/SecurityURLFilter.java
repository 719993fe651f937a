/*
 * Authorizes each HTTP request against URL rights and a whitelist read from JSON files in the
 * app's configuration directory. The files are loaded by the app-name constructor or by init,
 * which also fetches the domain data from DomainInfoUtil, and the rights' signatures are checked
 * once at load to set a shared flag. doFilter rebuilds the request path, then answers with a 403
 * JSON error if there is no role list or the signature flag is false. Whitelisted method/URL pairs
 * pass straight through. Any other request needs at least one matching right that its roles grant,
 * and every matching right must accept the current domain.
 */
package com.misara.cbb.common.filter;

import com.misara.cbb.common.domain.util.DomainInfoUtil;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class SecurityURLFilter implements Filter {
    private static final int HTTP_CODE_403 = 403;

    private static final int ERR_CODE_NO_RIGHT = 1000003;

    private static final int ERR_CODE_NO_LICESE = 1000004;

    private static final int ERR_CODE_NOT_SUPPORT_DOMAINS = 1000005;

    private static final String FILE_NAME = "right.json";

    private static final String WHITELIST_FILE_NAME = "whitelist.json";

    private static final Logger log = LoggerFactory.getLogger(SecurityURLFilter.class);

    /**
     * Starts true, so requests are not blocked when no right.json exists; parseFile sets it false
     * when any entry's signature fails, and destroy resets it to true.
     */
    private final AtomicBoolean hasRightFlag = new AtomicBoolean(true);

    /**
     * Entries from right.json in file order; getRightConf scans all of them on every request.
     */
    private List<URLRightObj> rightData = new ArrayList<>();

    /**
     * Method/URL pairs that skip the role and domain checks.
     */
    private List<Operation> whitelistOpers = new ArrayList<>();

    /**
     * Keyed by lower-cased appId; authDomains only tests whether a key is present, never the list
     * itself.
     */
    private Map<String, List<String>> appDomainMap = new HashMap<>();

    /**
     * Compared against the lower-cased, comma-split domains of a right.
     */
    private Set<String> supportDomainsInScene = new HashSet<>();

    /**
     * Leaves the rules empty until the container calls init.
     */
    public SecurityURLFilter() {
        return;
    }

    /**
     * Loads rights immediately but never calls DomainInfoUtil, so the scene domain set stays empty
     * unless init also runs, and any right that lists domains then fails authDomains.
     */
    public SecurityURLFilter(String appName) {
        parseFile(appName);
    }

    /**
     * A missing right.json keeps the previous rights and flag; a missing whitelist is only logged.
     */
    private void parseFile(String appName) {
        String filePath = SysEnvironment.getConfPath(appName) + File.separator + FILE_NAME;
        File jsonFile = new File(filePath);
        if (jsonFile.exists()) {
            URLRightObj[] list = JsonUtil.fromFile(jsonFile, URLRightObj[].class);
            // Copied into an ArrayList because destroy calls clear(), which the fixed-size list
            // from Arrays.asList would reject with UnsupportedOperationException.
            rightData = new ArrayList<>(Arrays.asList(list));
            hasRightFlag.set(checkRight());
            log.warn("{} right.json file exit.", appName);
        }

        String whiteFilePath = SysEnvironment.getConfPath(appName) + File.separator + WHITELIST_FILE_NAME;
        File whiteFile = new File(whiteFilePath);
        if (whiteFile.exists()) {
            Operation[] list = JsonUtil.fromFile(whiteFile, Operation[].class);
            whitelistOpers = Arrays.asList(list);
        } else {
            log.warn("{} whitelist.json file not exit.", appName);
        }
    }

    /**
     * Stops at the first bad signature; an empty list counts as valid.
     */
    private boolean checkRight() {
        for (URLRightObj obj : rightData) {
            if (!URLRightEncrypt.checkRightSign(obj)) {
                log.error("Right sign check fail. rightid = {}", obj.getRightid());
                return false;
            }
        }

        return true;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        log.debug("SecurityURLFilter.doFilter() in.");
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;

            // Path is context path plus servlet path plus path info, without the query string; a
            // leading "/rest/" becomes "/", e.g. "/rest/user/1" turns into "/user/1", so rules are
            // written without that prefix.
            String reqURL = normalizeURL(httpRequest).replaceFirst("^/rest/", "/");
            String method = httpRequest.getMethod();
            // A null role list is treated as not logged in and is rejected before any other check.
            String roleList = HttpContextUtil.getRoleList(httpRequest);
            if (null == roleList) {
                log.error("User not Login, reqURL:{}, method:{}.", reqURL, method);
                HttpContextUtil.writeResponse(httpResponse, HTTP_CODE_403, ERR_CODE_NO_RIGHT, "No Right to Operation");
                return;
            }

            // Checked before the whitelist, so one bad signature at load rejects every request,
            // whitelisted ones included.
            if (!(hasRightFlag.get())) {
                log.warn("getHasRightFlag error, reqURL:{}, method:{}.", reqURL, method);
                HttpContextUtil.writeResponse(httpResponse, HTTP_CODE_403, ERR_CODE_NO_RIGHT,
                        "Right sign check fail");
                return;
            }

            Operation oper = new Operation();
            oper.setMethod(method);
            oper.setUrl(reqURL);

            // Method is compared case-insensitively and the URL exactly, after the "/rest/"
            // stripping.
            if (bInWhiteList(oper)) {
                chain.doFilter(request, response);
                return;
            }

            // Can return several rights; an empty list makes checkObjListValid false and the
            // request gets 403.
            List<URLRightObj> rightObjList = getRightConf(method, reqURL);
            boolean validRight = checkObjListValid(rightObjList, roleList);
            if (!validRight) {
                log.error("validRight error, reqURL:{}, method:{}.", reqURL, method);
                HttpContextUtil.writeResponse(httpResponse, HTTP_CODE_403, ERR_CODE_NO_RIGHT,
                        "No Right to Operation");
                return;
            }

            // 按appId参数检查当前域是否支持该接口
            String appId = httpRequest.getParameter("appId");
            // Unlike the role check, every matched right must pass here, including rights the
            // user's roles do not grant.
            for (URLRightObj rightObj : rightObjList) {
                if (!checkValidDomains(appId, rightObj)) {
                    log.error("checkValidDomains error, reqURL:{}, method:{}.", reqURL, method);
                    HttpContextUtil.writeResponse(httpResponse, HTTP_CODE_403, ERR_CODE_NOT_SUPPORT_DOMAINS,
                            "No License to Operation");
                    return;
                }
            }

            chain.doFilter(request, response);
            log.debug("SecurityURLFilter.doFilter() out.");
        } else {
            // Neither the chain nor a response is invoked, so the request goes no further.
            log.error("cast request or response failed!");
        }
    }

    /**
     * 查看用户是否有权限访问
     */
    private boolean checkValidRight(String roleList, URLRightObj rightObj) {
        // A null rightid can arise when the JSON entry has no rightid field.
        if ((null == rightObj) || (null == rightObj.getRightid())) {
            log.error("No config right,method and url:");
            return false;
        }

        // The raw role list string is passed on unchanged to OperationAuthority.checkPermission.
        if (!authOperation(roleList, rightObj.getRightid())) {
            log.error("No right to operation for the user name and client IP ");
            return false;
        }
        return true;
    }

    /**
     * 当前域是否支持访问该接口
     *
     * @return true表示支持
     */
    private boolean checkValidDomains(String appId, URLRightObj rightObj) {
        // A right with no domains is accepted for every domain and appId.
        if ((null != rightObj.getDomains()) && (!authDomains(rightObj.getDomains(), appId))) {
            log.error("Current domains do not support this url.");
            return false;
        }
        return true;
    }

    private boolean bInWhiteList(Operation oper) {
        // check whether in white-list
        //是否在白名单
        boolean bOK = false;
        // Linear scan that stops at the first match.
        for (Operation white : whitelistOpers) {
            if ((white.getMethod().equalsIgnoreCase(oper.getMethod())) && (white.getUrl().equals(oper.getUrl()))) {
                bOK = true;
                break;
            }
        }
        return bOK;
    }

    private List<URLRightObj> getRightConf(String method, String url) {
        // NFKC folds compatibility characters before matching, e.g. a fullwidth "／" becomes "/".
        String normalizerUrl = Normalizer.normalize(url, Normalizer.Form.NFKC);
        List<URLRightObj> rightObjList = new ArrayList<>(1);
        for (URLRightObj obj : rightData) {
            // Each path is a regex compiled per request. A path containing "*" must match from the
            // start of the URL, e.g. "/user/.*" matches "/user/x" but not "/v2/user/x". Any other
            // path must match the whole URL.
            Pattern pattern = Pattern.compile(obj.getPath());
            Matcher matcher = pattern.matcher(normalizerUrl);
            boolean isMatcher = false;
            // The "*" test looks at the raw path string, not at how the regex would behave.
            if (obj.getPath().contains("*")) {
                isMatcher = matcher.lookingAt();
            } else {
                isMatcher = matcher.matches();
            }
            if (isMatcher) {
                // Method is only compared after the path matches, and case-insensitively.
                if (obj.getMethod().equalsIgnoreCase(method)) {
                    rightObjList.add(obj);
                }
            }
        }
        return rightObjList;
    }

    private boolean authOperation(String roleList, String opID) {
        return OperationAuthority.checkPermission(roleList, opID);
    }

    /**
     * True when any comma-split domain (lower-cased but not trimmed) is in the scene set; a
     * non-null appId missing from appDomainMap then forces false, while a known appId leaves the
     * result unchanged. Example: domains "A,b" with scene {"a"} gives true; the same with appId
     * "X" absent from the map gives false; "a, b" yields " b", which does not match "b".
     */
    private boolean authDomains(String domainStr, String appId) {
        boolean result = false;


        String[] domainArr = domainStr.toLowerCase(Locale.ENGLISH).split(",");
        for (String domain : domainArr){
            if(supportDomainsInScene.contains(domain)){
                result = true;
                break;
            }
        }

        if (null != appId) {
            List<String> domainList = appDomainMap.get(appId.toLowerCase(Locale.ENGLISH));
            if (null == domainList) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

        // With no roaAppName, rights and whitelist stay empty, so every logged-in request finds no
        // matching right and gets 403.
        String appName = filterConfig.getInitParameter("roaAppName");
        if (!StringUtils.isEmpty(appName)) {
            parseFile(appName);
            // DomainInfoUtil.init runs before its getters are read.
            DomainInfoUtil.init();
            supportDomainsInScene = DomainInfoUtil.getSupportDomainsInScenes();
            appDomainMap = DomainInfoUtil.getSupportedAppDomainMap();
        }
    }

    @Override
    public void destroy() {
        // Only the rights are cleared; the whitelist and domain data stay as they were.
        rightData.clear();
        hasRightFlag.set(true);
    }

    private String normalizeURL(HttpServletRequest httpRequest) {
        // Plain concatenation: no decoding, dot-segment or duplicate-slash handling is done here.
        String uri = httpRequest.getContextPath() + httpRequest.getServletPath();
        String pathInfo = httpRequest.getPathInfo();
        if (pathInfo != null) {
            uri += pathInfo;
        }
        return uri;
    }

    private boolean checkObjListValid(List<URLRightObj> rightObjList, String roleList) {
        for (URLRightObj rightObj : rightObjList) {
            // Returns at the first granted right; an empty list returns false.
            if (checkValidRight(roleList, rightObj)) {
                return true;
            }
        }
        return false;
    }
}
