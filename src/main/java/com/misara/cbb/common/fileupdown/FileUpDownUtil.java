/*
 * Wraps the file up-down REST service at FILEUPDOWN_URL, passing jsessid and filename with each
 * call: GET resolves a session's file to a disk path, POST creates a file and returns an id, and
 * DELETE removes one. A non-200 status or the INVALID body gives null or false instead of an
 * exception, although the REST call itself can throw ServiceException. Separately, the class reads
 * the first bytes of an upload, writes them as unsigned decimals and lets callers compare the
 * result with the header constants.
 */
package com.misara.cbb.common.fileupdown;

import com.huawei.bsp.as.util.IOUtil;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.cbb.common.exception.HTTPCode;
import com.misara.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class FileUpDownUtil {
    /**
     * Both constants have the form getFileTypeByHeader returns, so a caller can compare its result
     * with them directly.
     */
    public static final String FILETYPE_HEADER_XLS = "208207";     //xls文件的表头

    public static final String FILETYPE_HEADER_XLSX = "8075";    //xlsx文件的表头

    /**
     * Only this many leading bytes go into the header value.
     */
    private static final int BUFF_SIZE = 2;

    private final static Logger logger = OssLogFactory.getLog(FileUpDownUtil.class);

    /**
     * @param sessionid 会话ID
     * @param filename  文件名
     * @return 返回获取得到的磁盘文件路径
     */
    public static String getDiskFile(String sessionid, String filename)
            throws ServiceException {
        // An empty session id or file name returns null without calling the service.
        if (StringUtils.isEmpty(sessionid) || StringUtils.isEmpty(filename)) {
            return null;
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("jsessid", sessionid);
        restfulParametes.put("filename", filename);

        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulResponse rsp = restAdapter.get(FileUDConst.FILEUPDOWN_URL, restfulParametes);

        String fileFullPath = null;
        // Any status other than 200 leaves the path null, and the INVALID placeholder is treated
        // the same way.
        if (rsp.getStatus() == HTTPCode.ERR_OK) {
            fileFullPath = rsp.getResponseContent();
            if (FileUDConst.FILENAME_INVALID.equals(fileFullPath)) {
                fileFullPath = null;
            }
        }

        return fileFullPath;
    }

    /**
     * Unlike getDiskFile, this method has no empty-argument check; deloldfile is sent as the JSON
     * text of true.
     */
    public static String createDiskFile(String sessionid, String filePath) throws ServiceException {

        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("jsessid", sessionid);
        restfulParametes.put("filename", filePath);
        restfulParametes.put("deloldfile", JsonUtil.toJson(Boolean.TRUE));

        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulResponse rsp = restAdapter.post(FileUDConst.FILEUPDOWN_URL, restfulParametes);

        String uuid = null;
        if (rsp.getStatus() == HTTPCode.ERR_OK) {
            uuid = rsp.getResponseContent();
            if (FileUDConst.FILENAME_INVALID.equals(uuid)) {
                uuid = null;
            }
        }

        return uuid;
    }

    public static boolean deleteDiskFile(String sessionid, String filename) throws ServiceException {

        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("jsessid", sessionid);
        restfulParametes.put("filename", filename);

        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulResponse rsp = restAdapter.delete(FileUDConst.FILEUPDOWN_URL, restfulParametes);

        String booleanStr = null;
        if (rsp.getStatus() == HTTPCode.ERR_OK) {
            booleanStr = rsp.getResponseContent();

        }
        // Boolean.parseBoolean gives true only for a case-insensitive "true"; any other body, an
        // empty body or a failed status gives false.
        if (StringUtils.isNotEmpty(booleanStr)) {
            return Boolean.parseBoolean(booleanStr);
        } else {
            return false;
        }
    }

    /**
     * 通过文件头来读取文件类型
     */
    public static String getFileTypeByHeader(InputStream inputStream) {
        byte[] buff = new byte[BUFF_SIZE];
        String fileType = "";
        try {
            // One read may return fewer bytes than requested, and unread slots stay zero, so a
            // one-byte stream gives that byte followed by 0. At end of stream read returns -1;
            // this is logged and the empty string is returned.
            int ret = inputStream.read(buff, 0, buff.length);
            if (ret >= 0) {
                fileType = bytesToDecimalString(buff);
            } else {
                logger.error("Buffer length is less than zero");
            }
        } catch (IOException e) {
            return "";
        } finally {
            // The stream is closed on every path, so callers cannot read it afterwards.
            IOUtil.closeIgnoringException(inputStream);
        }
        return fileType;
    }

    /**
     * Joins the values with no separator: bytes 0x01 and 0xFF give "1255". A null or empty array
     * gives null.
     */
    private static String bytesToDecimalString(byte[] bytes) {
        if (null != bytes && bytes.length > 0) {
            // the unsigned decimal value of each byte, the form of the header constants
            StringBuilder decimal = new StringBuilder();
            for (byte b : bytes) {
                decimal.append(b & 0xFF);
            }
            return decimal.toString();
        } else {
            return null;
        }
    }
}
