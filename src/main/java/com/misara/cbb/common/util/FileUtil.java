/*
 * Parses an XML file with dom4j and returns its root element. Read and parse failures are logged
 * without detail and become null, so every caller must check for null.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * File helpers.
 */
public final class FileUtil {
    private static final Logger LOG = OssLogFactory.getLogger(FileUtil.class);

    private FileUtil() {
    }

    /**
     * The root element of the XML file at path, or null when it cannot be read. DOCTYPE
     * declarations are refused, so no DTD or external entity is loaded.
     */
    public static Element openXMLStream(String path) {
        try {
            SAXReader reader = new SAXReader();
            // Set before read so that it governs this parse. A file with a DOCTYPE then fails with
            // a DocumentException and yields null. A parser without this feature throws
            // SAXException here, and the method returns null without reading the file.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = reader.read(new File(path));
            return document.getRootElement();
        } catch (DocumentException | SAXException e) {
            LOG.error("read xml file failed");
            return null;
        }
    }
}
