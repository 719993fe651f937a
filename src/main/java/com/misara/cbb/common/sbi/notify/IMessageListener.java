package com.misara.cbb.common.sbi.notify;

/**
 * 消息监听接口
 */
public interface IMessageListener {
    /**
     * 接收到定阅资源变更后，需要实现的方法
     *
     * @param notifyInfo 消息体
     */
    void receiveMessage(ChangeRecoderMO notifyInfo);

    /**
     * 发生超时后，需要实现的方法
     *
     * @param id 业务实例id
     */
    void timeout(String id);

    /**
     * 获取lister实例状态
     *
     * @return true为监听开启状态
     **/
    boolean getStatus();
}
