/*
 * Re-encrypts the key password stored in the certificate XML config. The file is parsed, each
 * keypassword element directly under a top-level node is decrypted and encrypted again with the
 * shared key, and the whole document is written back in place. A parse failure returns before the
 * file is touched, and an empty keypassword value ends the run before any write. updateCipher
 * simply delegates to updateConfig.
 */
package com.misara.cbb.common.cipher.update;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigureKeyUpdate {
  private static final Logger logger = LoggerFactory.getLogger(ConfigureKeyUpdate.class);
  private static final String CERT_FILE = "certConfig.xml";
  private static final String KEYPRIVACY = "keypassword";

  public void updateCipher() throws SQLException, CipherException, ClassNotFoundException, IOException {
    updateConfig();
  }

  private void updateConfig() throws IOException {
    logger.error("begin to update {}", CERT_FILE);
    Document doc = getDocument();
    if (doc == null) {
      return;
    }
    // getChildNodes on a Document yields its top-level nodes, normally just the root element, so
    // the search covers one level below the root.
    NodeList nodeList = doc.getChildNodes();
    if (nodeList == null) {
      logger.error("file is empty");
      return;
    }
    for (int index = 0; index < nodeList.getLength(); index++) {
      Node childNode = nodeList.item(index);
      NodeList subNodes = childNode.getChildNodes();

      for (int i = 0; i < subNodes.getLength(); i++) {
        Node subNode = subNodes.item(i);
        String name = subNode.getNodeName();
        // The match ignores case, so KeyPassword or KEYPASSWORD elements are rewritten too.
        if (!KEYPRIVACY.equalsIgnoreCase(name)) {
          continue;
        }
        String value = subNode.getTextContent();

        if (StringUtils.isEmpty(value)) {
          logger.error("get value is empty.");
          // Returns before writeXML, so changes already made in memory to earlier nodes are
          // dropped and the file keeps its old content.
          return;
        }

        subNode.setTextContent(getNewCipherValue(value));
        // Only the first keypassword under each parent node is updated.
        break;
      }
    }
    // Runs even when no keypassword was found, which rewrites the file with the same content,
    // reformatted.
    writeXML(doc, getfilePath(CERT_FILE));
    logger.error("update {} success", CERT_FILE);

  }

  /**
   * The document is transformed in memory first, so the file is opened, and emptied, only once the
   * whole text is ready. A failure is logged and thrown.
   */
  private void writeXML(Document doc, String xmlFileName) throws IOException {
    String encoding = "UTF-8";
    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(xml, encoding);
        PrintWriter pwXML = new PrintWriter(outputStreamWriter)) {
      TransformerFactory tf = TransformerFactory.newInstance();
      // Turns on secure processing, and the empty access lists block loading any external DTD or
      // stylesheet during the transform.
      tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
      Transformer transformer = tf.newTransformer();
      DOMSource source = new DOMSource(doc);
      // 设置文档的版本号
      transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
      // 设置生成的编码
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      // 设置缩进
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // standalone: 用来表示生成的xml文件是否需要dtd文件。如果该值等于yes，表示不需要dtd文件；如果该值等于no，则反之。
      transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
      // Four spaces per indent level, on top of INDENT yes.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
      StreamResult result = new StreamResult(pwXML);

      // 将xml内容写 into the buffer
      transformer.transform(source, result);
    } catch (UnsupportedEncodingException e) {
      logger.error("output->UnsupportedEncodingException error,", e);
      throw e;
    } catch (TransformerException e) {
      logger.error("output->TransformerException error,", e);
      throw new IOException("transform " + CERT_FILE + " failed", e);
    }
    // Files.newOutputStream with no options creates the file or truncates the existing one before
    // writing.
    try (OutputStream fileOutputStream = Files.newOutputStream(Paths.get(xmlFileName))) {
      fileOutputStream.write(xml.toByteArray());
    } catch (FileNotFoundException e) {
      logger.error("output->FileNotFoundException error,", e);
      throw e;
    } catch (IOException e) {
      logger.error("output->IOException error,", e);
      throw e;
    }
  }

  private String getNewCipherValue(String cipherCode) {

    // An empty input maps to an empty string without calling the cipher.
    if (StringUtils.isEmpty(cipherCode)) {
      return "";
    }
    char[] plain = null;
    try {
      CipherManager cipher = CipherManager.getInstance();
      // The plain text exists only in this array, which the finally block zeroes whether
      // encryption succeeds or throws.
      plain = cipher.decrypt(cipherCode.toCharArray(), KeyType.SHARE, "common_shared");
      char[] newCipher = cipher.encrypt(plain, KeyType.SHARE, "common_shared");
      return new String(newCipher);
    } catch (CipherException e) {
      logger.error("decrypt error. cipherCode is :{}", cipherCode);
      // On failure the old ciphertext comes back unchanged, so the element keeps its value and the
      // file is still written.
      return cipherCode;
    } finally {
      if (null != plain) {
        for (int i = 0; i < plain.length; i++) {
          plain[i] = 0;
        }
      }
    }
  }

  private String getfilePath(String fileName) {
    // Builds appRoot/etc/conf/certificate/certConfig.xml.
    StringBuffer path = new StringBuffer(DefaultEnvUtil.getAppRoot());
    path.append(File.separator).append("etc").append(File.separator).append("conf");
    path.append(File.separator).append("certificate").append(File.separator).append(CERT_FILE);
    return path.toString();
  }

  private Document getDocument() {
    String dir = getfilePath("");
    // 创建工厂对象
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // 获取解析器
    try {
      // Any DOCTYPE in the file makes parse throw, which lands in the catch below and yields null.
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder db = dbf.newDocumentBuilder();
      // 解析xml文件，返回doc.
      return db.parse(new File(dir));
    } catch (Exception e) {
      // Every failure, from a missing file to malformed XML, returns null, so updateConfig stops
      // without writing.
      logger.error("get document error.");
    }
    return null;
  }

}
