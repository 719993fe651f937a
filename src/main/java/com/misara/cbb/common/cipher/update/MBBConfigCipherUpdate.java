package com.misara.cbb.common.cipher.update;

import com.huawei.bsp.encrypt.cbb.CipherException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command-line entry that runs ConfigureKeyUpdate. Errors are only logged, and the exit status is
 * 0 in every case.
 */
public class MBBConfigCipherUpdate {

  private static final Logger LOGGER = LoggerFactory.getLogger(MBBConfigCipherUpdate.class);

  public static void main(String[] args) {
    LOGGER.warn("start update send task cipher.");

    try {
      ConfigureKeyUpdate updater = new ConfigureKeyUpdate();
      updater.updateCipher();
    } catch (CipherException e) {
      LOGGER.error("encrypt/decrypt ConfigureKeyUpdate key fail");
    } catch (Exception e) {
      LOGGER.error("ConfigureKeyUpdate failed for other errors,");
    }
    LOGGER.warn("update config cipher success");
    System.exit(0);
  }
}
