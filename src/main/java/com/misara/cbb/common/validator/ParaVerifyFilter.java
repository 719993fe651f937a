/*
 * Checks request parameters against rules loaded from paraverify.json before the request reaches
 * the rest of the chain. doFilter flattens body JSON, query values and the segments of the request
 * path into one map from name to values. It then picks the configured rules whose URL pattern and
 * method match the request. Each collected name is checked with its matching rule or with the
 * first default rule, and the first failure writes a 400 JSON error and stops the chain. Rules
 * come from the app-name constructor or from init, which also sets the excluded URL list, and
 * matched rule objects are completed in place and so shared across requests.
 */
package com.misara.cbb.common.validator;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.as.util.IOUtil;
import com.misara.cbb.common.filter.CacheBody;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

import org.apache.commons.io.LineIterator;
import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParaVerifyFilter implements Filter {

    private static final int HTTP_CODE_400 = 400;
    /**
     * Sent as exceptionId when the parameters cannot be collected at all; failing rules send their
     * own error code instead.
     */
    private static final int ERRORCODE_PARA_ERR = 1000006;
    private static final String FILE_NAME = "paraverify.json";

    /**
     * Prefix of one key per path segment, numbered from 0; these keys are checked only when a rule
     * names them.
     */
    private static final String URL_PATH_INDEX_NAME = "urlpath.index.";
    /**
     * Key holding the whole path after a leading /rest/ is shortened to /, checked like any other
     * name.
     */
    private static final String URL_PATH_TOTAL_NAME = "urlpath.total";

    /**
     * Substring test that matches both path keys, used to raise their maximum to
     * URL_PATH_PARA_MAXLENTH.
     */
    private static final String URL_PATH_PARA_NAME = "urlpath.";

    private static final int URL_PATH_PARA_MAXLENTH = 2048;

    /**
     * Application rules; they are matched per request by URL regex and method, and their unset
     * fields are filled in place by setUncfgPara2DefaultCfgObj.
     */
    private final List<ParaVerifyObj> paraVerifyCfgData = new ArrayList<>();


    /**
     * Default rules from the classpath; only the first entry is read, both as fallback for
     * unconfigured names and as source of missing rule fields.
     */
    private final List<ParaVerifyObj> paraVerifyDefaultCfgData = new ArrayList<>();

    /**
     * Set only in init and compared by exact string equality with the request path, so a space
     * after a comma in the init parameter stays part of the entry.
     */
    private List<String> excludedUrls;

    private static final Logger LOGGER = LoggerFactory.getLogger(ParaVerifyFilter.class);

    /**
     * Loads only the application rules; a missing or unreadable file is logged and leaves the list
     * empty, so no rule matches and every collected name goes to verifyDefaultPara.
     */
    public ParaVerifyFilter(String appName) {
        String filePath = SysEnvironment.getConfPath(appName) + File.separator + FILE_NAME;
        try (InputStream is = Files.newInputStream(Paths.get(filePath))) {
            parseFile(is, paraVerifyCfgData);
        } catch (IOException e) {
            LOGGER.warn("read data from paraverify file exception.file:{}", filePath);
        }
    }

    /**
     * Reads a JSON array of ParaVerifyCfgFileObj, accepting single-quoted strings, and appends
     * each converted entry; the whole array is parsed before the loop, so a parse error adds
     * nothing and is only logged.
     */
    private void parseFile(InputStream inputfileStream, List<ParaVerifyObj> paraVerifyCfgDatas) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
            ParaVerifyCfgFileObj[] list = mapper.readValue(inputfileStream, ParaVerifyCfgFileObj[].class);
            for (ParaVerifyCfgFileObj cfgObj : list) {
                paraVerifyCfgDatas.add(cfgObj.toParaVerifyObj());
            }
        } catch (IOException e) {
            LOGGER.error("Parse paraverify.json error");
        } finally {
            IOUtil.closeIgnoringException(inputfileStream);
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // A non-HTTP request is dropped: nothing is written and the chain is not called.
        if (!(request instanceof HttpServletRequest)) {
            LOGGER.warn("request type is not HttpServletRequest");
            return;
        }
        HttpServletRequest hsr = (HttpServletRequest) request;
        // Path without query string; for example an empty context path, servlet path /rest and
        // path info /v1/users give /v1/users.
        String reqURL = normalizeURL(hsr).replaceFirst("^/rest/", "/");

        if (excludedUrls.contains(reqURL)) {
            LOGGER.warn("not need check the para for the reqURL {}. is in excludedUrls", reqURL);
            chain.doFilter(request, response);
            return;
        }
        // Excluded URLs pass even with a non-HTTP response; otherwise such a response ends the
        // request here with no reply and no further chain.
        if (!(response instanceof HttpServletResponse)) {
            LOGGER.warn("response type is not HttpServletResponse");
            return;
        }
        //请求包装类
        ServletRequest requestWrapper = new CacheBody(hsr);
        //转换后的map
        Map<String, List<Object>> reqParas = new HashMap<>();
        HttpServletResponse hsp = (HttpServletResponse) response;
        // The body is read through the wrapper while collecting parameters, and that same wrapper
        // is what goes down the chain.
        if (isReqParaList(requestWrapper, reqParas)) {
            // Rules are looked up per request; the returned list is a new list of shared rule
            // objects, which verifyParaList shrinks as names are matched.
            List<ParaVerifyObj> cfgObjList = getParaVerifyCfgObj(hsr.getMethod(), reqURL);
            // verifyParaList has already written the 400 reply when it returns false.
            if (!verifyParaList(reqParas, cfgObjList, hsp)) {
                return;
            }
            chain.doFilter(requestWrapper, response);
        } else {
            LOGGER.error("getReqParaList failed, unknown parameters in url");
            // Collection failure: fixed error code and an empty descArgs.
            writeResponse(hsp, HTTP_CODE_400, ERRORCODE_PARA_ERR, "");
        }
    }

    /**
     * Checks each collected name once, with the datatype verifier of the rule naming it or else
     * with the default string check. Configured names absent from the request are not reported.
     * Returns false at the first failing name, after the reply is written.
     */
    private boolean verifyParaList(Map<String, List<Object>> reqParas,
        List<ParaVerifyObj> cfgObjList, HttpServletResponse hsp) {
        List<String> strKeyList = new ArrayList<>(cfgObjList.size());
        for (ParaVerifyObj obj : cfgObjList) {
            strKeyList.add(obj.getAttr());
        }
        for (Map.Entry<String, List<Object>> oneUrlPara : reqParas.entrySet()) {
            // strKeyList keeps every matched name even after rules are removed below; map keys are
            // unique, so a removed rule is never looked for again.
            if (cfgObjList.isEmpty() || !strKeyList.contains(oneUrlPara.getKey())) {
                // Unconfigured path segment keys are not checked at all; urlpath.total lacks the
                // index prefix and so still goes to the default check.
                if (!oneUrlPara.getKey().contains(URL_PATH_INDEX_NAME)) {

                    if (!verifyDefaultPara(oneUrlPara, hsp)) {
                        return false;
                    }
                }

                continue;
            }
            for (ParaVerifyObj cfgObj : cfgObjList) {
                if (oneUrlPara.getKey().equals(cfgObj.getAttr())) {
                    // Mutates the shared rule, so the values it receives persist for later
                    // requests.
                    setUncfgPara2DefaultCfgObj(cfgObj);
                    // A null verifier is reported by verifyPara as an unknown datatype.
                    IVerify verifyObj = VerifyFactory.createVerify(cfgObj.getDatatype());
                    if (!verifyPara(oneUrlPara, cfgObj, verifyObj, hsp)) {
                        return false;
                    }
                    // The break right after removal keeps the loop from advancing over the changed
                    // list.
                    cfgObjList.remove(cfgObj);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Body values go in first, then query values and then path values. Repeated names, including
     * the keys of a JSON query value, append to the same list.
     */
    private boolean isReqParaList(ServletRequest request,
        Map<String, List<Object>> reqParas) {
        if (request instanceof HttpServletRequest) {
            HttpServletRequest hsr = (HttpServletRequest) request;

            // Only GET skips the body, compared case-insensitively; every other method has its
            // body read.
            if (!hsr.getMethod().equalsIgnoreCase("Get")) {
                if (!isReqParaListOfBody(hsr, reqParas)) {
                    LOGGER.warn("getReqParaListOfBody failed");
                    return false;
                }
            }
            if (!isReqParaListOfQueryPara(hsr, reqParas)) {
                LOGGER.warn("getReqParaListOfQueryPara failed");
                return false;
            }
            String reqURL = normalizeURL(hsr).replaceFirst("^/rest/", "/");
            addPara(URL_PATH_TOTAL_NAME, reqURL, reqParas);
            // Example: /v1/users/5 splits into "", v1, users and 5, giving urlpath.index.0 to
            // urlpath.index.3 with index 0 empty.
            String[] reqURLPathPara = reqURL.split("/");
            for (int i = 0; i < reqURLPathPara.length; i++) {
                addPara(URL_PATH_INDEX_NAME + i, reqURLPathPara[i], reqParas);
            }
            return true;
        }
        return false;
    }

    /**
     * Joins the non-empty body lines as UTF-8 with no separator and flattens the resulting JSON
     * into reqParas; an empty body adds nothing and still succeeds.
     */
    private boolean isReqParaListOfBody(HttpServletRequest hsr,
        Map<String, List<Object>> reqParas) {
        boolean bRet = false;
        try (BufferedReader br = new BufferedReader(
            new InputStreamReader(hsr.getInputStream(), "utf-8"))) {
            LineIterator lineIter = new LineIterator(br);
            StringBuilder strBuilder = new StringBuilder();
            while (lineIter.hasNext()) {
                String line = lineIter.next();
                if (line != null && !line.isEmpty()) {
                    strBuilder.append(line);
                }
            }
            if (strBuilder.length() > 0) {
                // Doubling makes each backslash reach the parser as a literal character, so a\nb
                // inside a string value is read as a, backslash, n, b rather than a line break.
                String str = strBuilder.toString().replace("\\", "\\\\");
                Object transfer = JsonUtil.fromJson(str, Object.class);
                Map<String, List<Object>> mapPara = new HashMap<>();
                // If the top-level value is a scalar or the parse returns false, reqParas
                // is left unchanged, but the body step still reports success.
                if (parseJsonObject("", transfer, mapPara)) {
                    reqParas.putAll(mapPara);
                }
            }
            bRet = true;
        } catch (IOException e) {
            // An IOException or IllegalArgumentException while reading or converting fails the
            // body step, which doFilter answers with a 400.
            LOGGER.error("getReqParaListOfBody failed,Obj:");
        } catch (IllegalArgumentException e) {
            LOGGER.error("getReqParaListOfBody:transferResponse failed,Obj:{}", e);
        }
        return bRet;
    }

    /**
     * Collects every query value; a value recognised as JSON is flattened into its inner names
     * instead of being stored under the parameter name.
     */
    private boolean isReqParaListOfQueryPara(HttpServletRequest hsr,
        Map<String, List<Object>> reqParas) {
        boolean bRet = false;
        try {
            Enumeration<String> en = hsr.getParameterNames();
            while (en.hasMoreElements()) {
                String paramName = en.nextElement();
                // Each value of a repeated name is collected and checked.
                for (String paramValue : hsr.getParameterValues(paramName)) {
                    // A null value skips decoding and JSON handling and is stored as null.
                    if (paramValue != null) {
                        // Escaping % before decoding leaves percent signs as they were, so the
                        // only change is + becoming a space: a+b%20 becomes a b%20.
                        paramValue = URLDecoder.decode(paramValue.replaceAll("%", "%25"), "UTF-8");
                        // && binds tighter than ||: any value containing { takes the JSON branch,
                        // while a value with [ but no { takes it only when it parses to a List or
                        // Map.
                        if (paramValue.contains("{") || paramValue.contains("[") &&
                            (JsonUtil.fromJson(paramValue, Object.class) instanceof List
                                || JsonUtil.fromJson(paramValue, Object.class) instanceof Map)) {
                            Map<String, List<Object>> mapPara = new HashMap<>();
                            Object objValue = JsonUtil.fromJson(paramValue, Object.class);

                            // Nested keys are stored under their own names, not prefixed with
                            // paramName, and added to the values already collected under those
                            // names. If parsing returns false, the parameter adds nothing and is
                            // not checked.
                            if (parseJsonObject(paramName, objValue, mapPara)) {
                                mapPara.forEach((key, values) -> values.forEach(
                                    value -> addPara(key, value, reqParas)));
                            }

                            continue;
                        }
                    }
                    addPara(paramName, paramValue, reqParas);
                }
            }
            bRet = true;
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("getReqParaListOfQueryPara failed,Obj:");
        } catch (IllegalArgumentException e) {
            LOGGER.error("getReqParaListOfQueryPara:transferResponse failed,Obj:", e);
        }
        return bRet;
    }

    /**
     * Dispatches on the parsed value: null adds nothing and succeeds, a List or Map is flattened
     * into mapPara, and a scalar returns false with nothing added.
     */
    private boolean parseJsonObject(String strKey, Object transfer,
        Map<String, List<Object>> mapPara) {
        if (transfer != null) {
            if (transfer instanceof List) {
                // Only lists receive strKey; a map supplies its own key names.
                return parseListJsonObject(strKey, (List<Object>) transfer, mapPara);
            } else if (transfer instanceof Map) {
                return parseMapJsonObject((Map<String, Object>) transfer, mapPara);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Flattens each element: maps under their own keys, nested lists recursively under the same
     * strKey; the first failing element stops the loop with false.
     */
    private boolean parseListJsonObject(String strKey, List<Object> transfer,
        Map<String, List<Object>> mapPara) {
        for (Object onePara : transfer) {
            if (onePara instanceof Map) {
                if (!parseMapJsonObject((Map<String, Object>) onePara, mapPara)) {
                    return false;
                }
            } else if (onePara instanceof List) {
                if (!parseJsonObject(strKey, onePara, mapPara)) {
                    return false;
                }
            } else if (strKey == null || strKey.isEmpty()) {
                // With an empty key, as for a top-level body array, a scalar element has no name
                // to be checked under and is skipped; later elements are still collected.
                continue;
            } else {
                // Adds the whole list, not the element, once per scalar element: under ids, [1,2]
                // stores the list [1,2] twice, and verifyPara unpacks each copy and checks its
                // length against maxlistsize.
                addPara(strKey, transfer, mapPara);
            }
        }
        return true;
    }

    /**
     * Flattens one JSON object without prefixes: {"a":{"b":1}} yields only b with 1, and a itself
     * is not recorded. Null and empty-string values are stored as they are so the verifier sees
     * them.
     */
    private boolean parseMapJsonObject(Map<String, Object> onePara,
        Map<String, List<Object>> mapPara) {
        for (Map.Entry<String, Object> oneSubPara : onePara.entrySet()) {
            Object objValue = oneSubPara.getValue();
            // An empty list or object has non-empty text ([] or {}), so it is recursed into and
            // adds nothing.
            if (objValue != null && !StringUtil.isEmpty(objValue.toString())) {
                if ((objValue instanceof List) || (objValue instanceof Map)) {
                    if (!parseJsonObject(oneSubPara.getKey(), objValue, mapPara)) {
                        return false;
                    }
                } else {
                    addPara(oneSubPara.getKey(), objValue, mapPara);
                }
            } else {
                addPara(oneSubPara.getKey(), objValue, mapPara);
            }
        }
        return true;
    }

    /**
     * Appends to the name's list, creating it on first use, so repeated names from body, query and
     * path accumulate in that order.
     */
    private void addPara(String strkey, Object objValue, Map<String, List<Object>> mapPara) {
        if (mapPara.containsKey(strkey)) {
            mapPara.get(strkey).add(objValue);
        } else {
            List<Object> valueList = new ArrayList<>();
            valueList.add(objValue);
            mapPara.put(strkey, valueList);
        }
    }

    /**
     * Checks a name no matched rule covers, with a plain string check configured from the first
     * default rule.
     */
    private boolean verifyDefaultPara(Map.Entry<String, List<Object>> oneUrlPara,
        HttpServletResponse hsp) {
        // Without defaults every unconfigured name fails, reported with 400 as both HTTP status
        // and exceptionId.
        if (paraVerifyDefaultCfgData.isEmpty()) {

            LOGGER.error("Verify failed,Not config the parameter or no default config.");
            writeResponse(hsp, HTTP_CODE_400, HTTP_CODE_400, oneUrlPara.getKey());
            return false;
        }
        ParaVerifyObj cfgObj = paraVerifyDefaultCfgData.get(0);
        IVerify verifyObj = new StrVerify();
        // A key such as urlpath.total gets a maximum of 2048 instead of the default maximum; the
        // default entry itself is left as configured.
        if (oneUrlPara.getKey().contains(URL_PATH_PARA_NAME)) {
            verifyObj = new StrVerify() {
                @Override
                public void setCfgValue(ParaVerifyObj defaultObj) {
                    super.setCfgValue(defaultObj);
                    max = BigInteger.valueOf(URL_PATH_PARA_MAXLENTH);
                }
            };
        }
        return verifyPara(oneUrlPara, cfgObj, verifyObj, hsp);
    }

    /**
     * Verifies every value under one name: a list value is unpacked one level and each element is
     * passed to the verifier as trimmed toString text, or as null.
     */
    private boolean verifyPara(Map.Entry<String, List<Object>> oneUrlPara, ParaVerifyObj cfgObj,
        IVerify verifyObj, HttpServletResponse hsp) {
        if (verifyObj == null) {
            LOGGER.error("Unknown datatype");
            writeResponse(hsp, HTTP_CODE_400, cfgObj.getErrorcode(), oneUrlPara.getKey());
            return false;
        }
        // The verifier takes its limits from the rule before any value is checked.
        verifyObj.setCfgValue(cfgObj);
        String strValue = null;
        List<Object> valueList = oneUrlPara.getValue();
        for (Object onevalue : valueList) {
            List<Object> onevalueList = new ArrayList<>();
            boolean bSucc = checkAndGetListValue(cfgObj, onevalue, onevalueList);
            if (!bSucc) {
                LOGGER.error("Verify failed,List size not valid");
                writeResponse(hsp, HTTP_CODE_400, cfgObj.getErrorcode(), oneUrlPara.getKey());
                return false;
            }
            for (Object onesubvalue : onevalueList) {
                strValue = null;
                if (onesubvalue != null) {
                    strValue = onesubvalue.toString().trim();
                }
                if (!verifyObj.verify(strValue)) {
                    LOGGER.error("Verify failed ");
                    writeResponse(hsp, HTTP_CODE_400, cfgObj.getErrorcode(), oneUrlPara.getKey());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unpacks a list value into onevalueList and rejects it when longer than maxlistsize, e.g.
     * maxlistsize 3 and [1,2,3,4] give size 4 and false; any other value becomes a one-element
     * list.
     */
    private boolean checkAndGetListValue(ParaVerifyObj cfgObj, Object onevalue,
        List<Object> onevalueList) {
        if (onevalue instanceof List) {
            onevalueList.addAll((List<Object>) onevalue);
            if (onevalueList.size() > cfgObj.getMaxlistsize()) {
                return false;
            }
        } else {
            onevalueList.add(onevalue);
        }
        return true;
    }

    /**
     * Rules missing a URL, method or attribute name are skipped during matching, so they never
     * apply.
     */
    private boolean checkIsNullOrEmpty(ParaVerifyObj obj) {
        boolean urlNullOrEmpty = null == obj.getUrl() || obj.getUrl().isEmpty();
        boolean methodNullOrEmpty = null == obj.getMethod() || obj.getMethod().isEmpty();
        boolean attrNullOrEmpty = null == obj.getAttr() || obj.getAttr().isEmpty();
        return urlNullOrEmpty || methodNullOrEmpty || attrNullOrEmpty;
    }

    /**
     * The rule URL is a regex compiled per request; one containing * only needs a match somewhere
     * in the path, otherwise the whole path must match. E.g. /v1/users matches only /v1/users,
     * while /v1/users/.* also matches within /api/v1/users/5. An invalid pattern throws
     * PatternSyntaxException, which is not caught here.
     */
    private void paraCfg2MatchURL(ParaVerifyObj obj, String reqURLTemp, String method,
        List<ParaVerifyObj> paraVerify) {
        String reqURLTempNew = Normalizer.normalize(reqURLTemp, Normalizer.Form.NFKC);
        Pattern pattern = Pattern.compile(obj.getUrl());
        Matcher matcher = pattern.matcher(reqURLTempNew);

        boolean bMatcher = false;
        if (obj.getUrl().contains("*")) {
            bMatcher = matcher.find();
        } else {
            bMatcher = matcher.matches();
        }
        // The method comparison ignores case.
        if (bMatcher && obj.getMethod().equalsIgnoreCase(method)) {
            paraVerify.add(obj);
        }
    }

    /**
     * Writes a fixed-shape error object with errCode as a string in exceptionId and msg in
     * descArgs; a null msg appears as the text null inside quotes.
     */
    private void writeResponse(HttpServletResponse hsp, int httpCode, int errCode, String msg) {
        hsp.setStatus(httpCode);
        hsp.setContentType("application/json");
        hsp.setCharacterEncoding("UTF-8");
        // the parameter name comes from the request, so escape it for the JSON string
        String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("\"", "\\\"");
        String data =
            "{\"exceptionId\":\"" + errCode + "\",\"exceptionType\":" +
                "\"ROA_EXFRAME_EXCEPTION\",\"descArgs\":\"" + safeMsg +
                "\",\"reasonArgs\":null,\"detailArgs\":null," +
                "\"adviceArgs\":null}";
        // Closing the writer at the end of the try finishes the response body.
        try (PrintWriter pw = hsp.getWriter()) {
            pw.append(data);
        } catch (IOException e) {
            LOGGER.error("write Response error.");
        }
    }

    /**
     * Leaves all rules and excludedUrls to init.
     */
    public ParaVerifyFilter() {

    }

    /**
     * Reads excludedUrls, then the classpath defaults, then the application rules from the conf
     * path of roaAppName.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        InputStream in = null;
        InputStream fin = null;
        try {
            String excludePattern = filterConfig.getInitParameter("excludedUrls");
            if (excludePattern != null && !excludePattern.isEmpty()) {
                excludedUrls = Arrays.asList(excludePattern.split(","));
            } else {
                excludedUrls = Collections.emptyList();
            }
            in = this.getClass().getResourceAsStream("/conf/" + FILE_NAME);
            parseFile(in, paraVerifyDefaultCfgData);
            fin = Files.newInputStream(
                Paths.get(SysEnvironment.getConfPath(filterConfig.getInitParameter("roaAppName"))
                    + File.separator + FILE_NAME));
            parseFile(fin, paraVerifyCfgData);
        } catch (IOException e) {
            String fileName = SysEnvironment.getConfPath(filterConfig.getInitParameter(
                "roaAppName")) + File.separator + FILE_NAME;
            LOGGER.warn("init read data from paraverify file exception.file:{}", fileName);
        } finally {
            IOUtil.closeIgnoringException(in);
            IOUtil.closeIgnoringException(fin);
        }
    }

    @Override
    public void destroy() {
        // excludedUrls stays as set.
        paraVerifyCfgData.clear();
        paraVerifyDefaultCfgData.clear();
    }

    /**
     * Fills unset fields of a matched rule from the first default rule; error code 0 counts as
     * unset, and forbidden characters are copied only when null and not cancelled by the rule.
     */
    private void setUncfgPara2DefaultCfgObj(ParaVerifyObj cfgObj) {
        if (paraVerifyDefaultCfgData.isEmpty()) {
            return;
        }
        ParaVerifyObj defaultCfgObj = paraVerifyDefaultCfgData.get(0);
        if (0 == cfgObj.getErrorcode()) {
            cfgObj.setErrorcode(defaultCfgObj.getErrorcode());
        }
        if (!cfgObj.isCancelpublicforbidenchar() && cfgObj.getForbiddenchar() == null) {
            cfgObj.setForbiddenchar(defaultCfgObj.getForbiddenchar());
        }
        if (null == cfgObj.getMin()) {
            cfgObj.setMin(defaultCfgObj.getMin());
        }
        if (null == cfgObj.getMax()) {
            // Path keys get 2048 instead of the default maximum, as in verifyDefaultPara.
            if (cfgObj.getAttr().contains(URL_PATH_PARA_NAME)) {
                cfgObj.setMax(BigInteger.valueOf(URL_PATH_PARA_MAXLENTH));
            } else {
                cfgObj.setMax(defaultCfgObj.getMax());
            }
        }
    }

    /**
     * Returns a new mutable list of matching rules; with no rules or a null method or URL it is
     * empty, so every name goes to the default check.
     */
    private List<ParaVerifyObj> getParaVerifyCfgObj(String method, String reqURL) {
        boolean bNullOrEmpty = paraVerifyCfgData.isEmpty()
            || method == null || reqURL == null;
        if (bNullOrEmpty) {
            return new ArrayList<>(0);
        }
        // NFKC maps compatibility forms such as fullwidth letters to plain ones before matching,
        // so ｕｓｅｒｓ matches a pattern written as users.
        String reqURLTemp = Normalizer.normalize(reqURL, Normalizer.Form.NFKC);

        List<ParaVerifyObj> paraVerify = new ArrayList<>();
        for (ParaVerifyObj obj : paraVerifyCfgData) {

            bNullOrEmpty = checkIsNullOrEmpty(obj);
            if (bNullOrEmpty) {
                continue;

            } else {
                paraCfg2MatchURL(obj, reqURLTemp, method, paraVerify);
            }
        }
        return paraVerify;
    }

    /**
     * Concatenates context path, servlet path and path info, leaving out the query string.
     */
    private String normalizeURL(HttpServletRequest httpRequest) {
        String uri = httpRequest.getContextPath() + httpRequest.getServletPath();
        String pathInfo = httpRequest.getPathInfo();
        if (pathInfo != null) {
            uri += pathInfo;
        }

        return uri;
    }
}
