package com.misara.cbb.common.sbi.notify;

/**
 * 订阅资源的变更记录, handed to IMessageListener.receiveMessage.
 */
public class ChangeRecoderMO {
}
