package com.misara.cbb.common.cipher.update;

import com.huawei.bsp.encrypt.cbb.CipherException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command-line entry that runs ConfigureKeyUpdate. The exit status is 0 after the update, or 1
 * after logging why it failed.
 */
public class MBBConfigCipherUpdate {

  private static final Logger LOGGER = LoggerFactory.getLogger(MBBConfigCipherUpdate.class);

  public static void main(String[] args) {
    LOGGER.warn("start update send task cipher.");

    try {
      ConfigureKeyUpdate updater = new ConfigureKeyUpdate();
      updater.updateCipher();
    } catch (CipherException e) {
      LOGGER.error("encrypt/decrypt ConfigureKeyUpdate key fail", e);
      System.exit(1);
    } catch (Exception e) {
      LOGGER.error("ConfigureKeyUpdate failed for other errors,", e);
      System.exit(1);
    }
    LOGGER.warn("update config cipher success");
    System.exit(0);
  }
}
