package com.misara.cbb.common.cipher.update;

public class KafkaCipherUpdater {

  /**
   * Exits with status 0 after the update, or with status 1 after logging why it failed.
   */
  public static void main(String[] args) {
    KafkaConfigureKeyUpdate updater = new KafkaConfigureKeyUpdate();
    KafkaConfigureKeyUpdate.writeLog("start update send task cipher.");
    try {
      updater.updateCipher();
    } catch (Exception e) {
      KafkaConfigureKeyUpdate.writeLog("ConfigureKeyUpdate failed for other errors, " + e);
      System.exit(1);
    }
    KafkaConfigureKeyUpdate.writeLog("update config cipher success");
    System.exit(0);
  }

}
