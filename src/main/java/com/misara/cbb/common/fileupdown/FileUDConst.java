/*
 * Holds fixed values for file upload and download: the shared directories under
 * /var/share/oss/misaRa, the placeholder body the service returns for an invalid file, and the
 * REST path that FileUpDownUtil calls. UDFileDirs lists the three directories in an unmodifiable
 * list.
 */
package com.misara.cbb.common.fileupdown;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUDConst {
    public static final String UDFileDir = "/var/share/oss/misaRa/FileUpDownDir";
    public static final String UDFileDir_UPLOAD = "/var/share/oss/misaRa/misaRa/app_sysconfig/temp/import";
    public static final String UDFileDir_DOWNLOAD = "/var/share/oss/misaRa/uTrafficapp_sysconfig/temp/export";
    /**
     * FileUpDownUtil turns a response body equal to this into null.
     */
    public static final String FILENAME_INVALID = "INVALID";
    public static final String FILEUPDOWN_URL = "/rest/misara/svc-sysconfig/v1/updownfile";
    private static final String[] UDFILEDIRS_DEFINE = {
            UDFileDir
            ,UDFileDir_UPLOAD
            ,UDFileDir_DOWNLOAD
    };
    public final static List<String> UDFileDirs = Collections.unmodifiableList(Arrays.asList(UDFILEDIRS_DEFINE));
}
