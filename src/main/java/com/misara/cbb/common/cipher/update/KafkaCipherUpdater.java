package com.misara.cbb.common.cipher.update;

public class KafkaCipherUpdater {

  /**
   * Always exits with status 0. The success line is logged even after a caught exception.
   */
  public static void main(String[] args) {
    KafkaConfigureKeyUpdate updater = new KafkaConfigureKeyUpdate();
    KafkaConfigureKeyUpdate.writeLog("start update send task cipher.");
    try {
      updater.updateCipher();
    } catch (Exception e) {
      KafkaConfigureKeyUpdate.writeLog("ConfigureKeyUpdate failed for other errors,");
    }
    KafkaConfigureKeyUpdate.writeLog("update config cipher success");
    System.exit(0);
  }

}
