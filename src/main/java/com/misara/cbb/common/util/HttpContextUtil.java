/*
 * Reads the caller's identity from request headers: service token, user id, user name, roles and
 * client address. Each reader accepts either an HttpContext or the HttpServletRequest inside it.
 * The HttpContext overloads for id, name, token and address throw IllegalArgumentException on a
 * null context, while the request overloads log the problem and return null. The class also copies
 * caller details onto outgoing RestfulParametes, writes a JSON error body, and reads a whole
 * request body as UTF-8 text.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.as.util.IOUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从httpcontext 或者 httpRequest 中获取数据
 */
public class HttpContextUtil {
    /**
     * 媒体类型：JSON
     */
    public static final String MEDIA_TYPE_JSON = "application/json;charset=UTF-8";
    /**
     * HTTP Header key，标示媒体类型 Content-Type:application/json;charset=UTF-8
     */
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    /**
     * Header key，身份校验的 验证票据
     */
    public static final String TOKEN_HEADER = "x-service-token";
    /**
     * 会话的User的ID
     */
    public static final String USERID_HEADER = "x-user-id";
    /**
     * 会话的User的name
     */
    public static final String USERNAME_HEADER = "x-user-name";
    /**
     * 会话的User的roles，逗号分割
     */
    public static final String USERROLE_HEADER = "x-user-roles";
    /**
     * 会话的用户IP
     */
    public static final String CLIENT_ADDR_HEADER = "x-real-client-addr";
    /**
     * HTTP Header key, 期望返回格式
     */
    public static final String ACCEPT_HEADER = "Accept";
    /**
     * Accept头字段值, 期望返回JSON格式
     */
    public static final String APPLICATION_JSON = "application/json";
    /**
     * ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so header text that was decoded
     * as Latin-1 can be turned back into the bytes that were sent.
     */
    private static final Charset FIELD_ENC = Charset.forName("ISO-8859-1");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Upper bound on a single read in getRawContent.
     */
    private static final int READ_BUFFER_SIZE = 4096;

    private static final Logger logger = LoggerFactory.getLogger(HttpContextUtil.class);

    /**
     * A null context throws, but a context whose request is null yields null through the request
     * overload.
     */
    public static String getUserID(HttpContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Input param httpcontext can't be null");
        }
        return getUserID(context.getHttpServletRequest());
    }

    public static String getUserName(HttpContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Input param httpcontext can't be null");
        }
        return getUserName(context.getHttpServletRequest());

    }

    public static String getToken(HttpContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Input param httpcontext can't be null");
        }
        return getToken(context.getHttpServletRequest());
    }

    public static String getLoginAddress(HttpContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Input param httpcontext can't be null");
        }
        return getLoginAddress(context.getHttpServletRequest());
    }

    public static String getToken(HttpServletRequest httpRequest) {
        if (httpRequest == null) {
            logger.error("Input param httpRequest can't be null");
            return null;
        }
        return httpRequest.getHeader(TOKEN_HEADER);
    }

    public static String getUserID(HttpServletRequest httpRequest) {
        if (httpRequest == null) {
            logger.error("Input param httpRequest can't be null");
            return null;
        }
        return httpRequest.getHeader(USERID_HEADER);
    }

    /**
     * <p>
     * 获取用户名称,中文传输文件的情况下，请求头会带有中文编码的控制字符，导致用户名显示不正常。 这里我们对用户名称的乱码进行修正为UTF-8
     * </p>
     * 
     * @param req 请求
     * @return 用户名称
     */
    public static String getUserName(HttpServletRequest req) {
        // No null check on req here, unlike the sibling readers.
        String userNameFromHeader = req.getHeader(USERNAME_HEADER);
        if (userNameFromHeader != null) {
            // Re-decodes the raw bytes as UTF-8. For example, a two-byte UTF-8 character that
            // arrived as two Latin-1 chars becomes one char again; chars above U+00FF cannot
            // round-trip.
            userNameFromHeader = new String(userNameFromHeader.getBytes(FIELD_ENC), UTF_8);
        }
        return userNameFromHeader;
    }

    public static String getLoginAddress(HttpServletRequest httpRequest) {
        if (httpRequest == null) {
            logger.error("Input param httpRequest can't be null");
            return null;
        }
        // The forwarded header wins. The socket address is used only when the header is absent; an
        // empty header value is kept.
        String ipAddress = httpRequest.getHeader(CLIENT_ADDR_HEADER);
        if (ipAddress == null) {
            ipAddress = httpRequest.getRemoteAddr();
        }
        return ipAddress;
    }

    /**
     * Parsing is delegated to the CommonTokenManager singleton. An AuthServiceException is logged
     * and becomes null, so callers must check for null; other exceptions propagate.
     */
    public static OMToken getOMToken(HttpServletRequest httpRequest) {
        OMToken token = null;
        try {
            token = CommonTokenManager.getInstanse().parserOMToken(httpRequest);
        } catch (AuthServiceException e) {
            logger.error("failed to parserOMToken", e);
            return null;
        }
        return token;
    }

    public static String getRoleList(HttpServletRequest httpRequest) {
        if (httpRequest == null) {
            logger.error("Input param httpRequest can't be null");
            return null;
        }
        return httpRequest.getHeader(USERROLE_HEADER);
    }

    /**
     * Unlike the other HttpContext overloads, a null context is logged and null is returned
     * instead of throwing.
     */
    public static String getRoleList(HttpContext context) {
        if (context == null) {
            logger.error("Input param context can't be null");
            return null;
        }
        return getRoleList(context.getHttpServletRequest());
    }

    /**
     * Copies only the client address and user id onto the outgoing parameters; name, token and
     * roles are not copied. Returns the same object so calls can be chained.
     */
    public static RestfulParametes copyUserInfo(HttpServletRequest httpRequest, RestfulParametes restParametes) {
        restParametes.putHttpContextHeader(CLIENT_ADDR_HEADER, getLoginAddress(httpRequest));
        restParametes.putHttpContextHeader(USERID_HEADER, getUserID(httpRequest));
        return restParametes;
    }

    /**
     * 返回错误信息
     * 
     * @param httpResponse 响应
     * @param httpCode HTTP状态码
     * @param errCode 错误码
     * @param msg 错误信息
     */
    public static void writeResponse(HttpServletResponse httpResponse, int httpCode, int errCode, String msg) {
        // Status, content type and encoding are set before getWriter, because a servlet writer's
        // charset is fixed once the writer is obtained.
        httpResponse.setStatus(httpCode);
        httpResponse.setContentType(APPLICATION_JSON);
        httpResponse.setCharacterEncoding(UTF_8.name());
        // errCode is written as a quoted string, and msg goes through JsonUtil.toJson so that it
        // is escaped. For example, 1001 and "bad" give
        // {"exceptionId":"1001",…,"descArgs":"bad",…}, and a null msg gives descArgs null.
        String data = "{\"exceptionId\":\"" + errCode + "\",\"exceptionType\":\"ROA_EXFRAME_EXCEPTION\"," +
                "\"descArgs\":" + JsonUtil.toJson(msg) + ",\"reasonArgs\":null,\"detailArgs\":null,\"adviceArgs\":null}";
        PrintWriter pw = null;
        try {
            pw = httpResponse.getWriter();
            if (null != pw) {
                pw.append(data);
            }
        } catch (IOException e) {
            logger.error("write Response error.");
        } finally {
            // Runs even when getWriter or append failed, so the writer is always closed.
            IOUtil.closeIgnoringException(pw);
        }
    }

    /**
     * Reads the whole body. With a known length it reads at most min(4096, remaining) bytes per
     * call; for a length of 10000 that is 4096, 4096, then 1808. An early end of stream logs the
     * problem and keeps the partial bytes. An IOException returns "". The context is not
     * null-checked.
     */
    public static String getRawContent(HttpContext context) {
        // Starts empty, so a zero Content-Length skips the loop and returns "".
        byte[] b = new byte[0];
        ServletInputStream in = null;
        try {
            in = context.getHttpServletRequest().getInputStream();
            int len = context.getHttpServletRequest().getContentLength();
            if (len != -1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[READ_BUFFER_SIZE];
                int remaining = len;
                while (remaining > 0) {
                    int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
                    if (read == -1) {
                        logger.error(
                                "[Commonerror]: there is no more data because the end of the stream has been reached.");
                        break;
                    }
                    out.write(buffer, 0, read);
                    remaining -= read;
                }
                b = out.toByteArray();
            } else {
                // a chunked body has no length: it is read to its end
                b = in.readAllBytes();
            }
            // The body is always decoded as UTF-8, whatever charset the request declares.
            return new String(b, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error("[IOException]: Get Body error, IOException.");
            return "";
        } finally {
            // The stream is closed after the result is built. A close failure is only logged and
            // does not change the returned value.
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("[IOException]:close inputstream fail.");
            }
        }
    }

}
