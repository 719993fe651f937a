/*
 * Registers this process's certificate purposes with SNBCertMgmt, presets each configured
 * service's whitelisted certificate files, and then polls every 60 seconds for certificate
 * changes. init must run first: it stops early when no service configs exist, otherwise it blocks
 * until registration and every service's preset succeed, and only then starts the single-thread
 * scheduler. Each poll queries a service's certificates and compares the returned label with the
 * one kept in lastLabels. It checks that every whitelisted certificate is present, writes the
 * files through updateLocalCerts and its helpers, hands the collected passwords to that service's
 * listener, and feeds the result back. The listeners map is shared between caller threads and the
 * task thread and is guarded by lock, while lastLabels is touched only from the scheduled task.
 */
package com.misara.cbb.common.ssl.cert.snb;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.ssl.cert.snb.config.CertConfigurator;
import com.misara.cbb.common.ssl.cert.snb.config.CertsConstants;
import com.misara.cbb.common.ssl.cert.snb.req.ServiceCertConfig;
import com.misara.cbb.common.ssl.cert.snb.req.ServiceCertStatus;
import com.misara.cbb.common.ssl.cert.snb.rsp.Cert;
import com.misara.cbb.common.ssl.cert.snb.rsp.ServiceCerts;
import com.misara.cbb.common.ssl.model.PresetedCertInfo;
import com.misara.cbb.common.ssl.model.PresetedCerts;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.StringUtil;

/**
 * Description: 证书管理
 */
public class GenericCertMgr implements CertUpdateInf {
    /**
     * 日志对象
     */
    private static final Logger LOGGER = OssLogFactory.getLogger(GenericCertMgr.class);

    /**
     *  应用共享目录
     */
    private static final String APP_SHARE_PATH = DefaultEnvUtil.getAppShareDir() +
            File.separator;

    /**
     * 证书库密码key
     */
    private static final String STORE_STR = "storePass";

    /**
     * 私钥密码key
     */
    private static final String KEY_STR = "keyPass";

    /**
     * 信任证书名称后缀
     */
    private static final String TRUST_STORE = "TrustStore";

    /**
     * 公私钥证书名称后缀
     */
    private static final String KEY_STORE = "KeyStore";

    /**
     * 定时任务周期（s）
     */
    private static final int TIME_PERIOD = 60;

    /**
     * Kafka服务端证书名称
     */
    private final List<String> kafkaServerCerts = Arrays.asList("serverKeyStore", "serverTrustStore");

    /**
     * Kafka客户端证书名称
     */
    private final List<String> kafkaClientCerts = Arrays.asList("clientKeyStore", "clientTrustStore");

    /**
     * 锁对象
     */
    private final Object lock = new Object();

    /**
     * 执行任务的调度器
     */
    private ScheduledExecutorService taskPool;

    /**
     * 各服务最后一次处理的标签
     */
    private final Map<String, String> lastLabels = new HashMap<>();

    /**
     * 监听器列表
     */
    private Map<String, CertChangeListener> listeners = new HashMap<>();

    /**
     * 设置监听器列表
     *
     * @param listeners 监听器列表
     */
    public void setListeners(Map<String, CertChangeListener> listeners) {
        // The given map is stored as is, not copied, so later add and remove calls change the
        // caller's map.
        synchronized (lock) {
            this.listeners = listeners;
        }
    }

    /**
     * 添加证书更新监听器
     *
     * @param serviceId 服务ID
     * @param listener 监听器对象
     */
    public void addCertChangeListener(String serviceId, CertChangeListener listener) {
        // A HashMap put keeps one listener per service, and a second registration for the same
        // serviceId replaces the first.
        synchronized (lock) {
            listeners.put(serviceId, listener);
        }
    }

    /**
     * 移除证书更新监听器
     *
     * @param serviceId 服务ID
     */
    public void removeCertChangeListener(String serviceId) {
        synchronized (lock) {
            listeners.remove(serviceId);
        }
    }

    /**
     * 初始化，启动定期检查，注册模块及预置证书
     */
    public void init() {
        //获取所有服务证书配置
        if (CollectionUtils.isEmpty(CertConfigurator.INSTANCE.getServiceCertConifgs())) {
            // Returning here means no task pool is ever created, so destroy finds taskPool null
            // and does nothing.
            LOGGER.warn("cert config is null, please check the configuration file {}.",
                CertConfigurator.INSTANCE.getConifgFile());
            return;
        }
        //注册模块
        registServiceModule();

        //预置证书
        presetServiceCerts();

        //启动定期检查
        initTask();
    }

    /**
     * 销毁
     */
    public void destroy() {
        // shutdown stops further scheduled runs but lets a check that is already running finish.
        if (taskPool != null) {
            taskPool.shutdown();
        }
    }

    /**
     * 注册服务模块
     */
    private void registServiceModule() {
        // Blocks the calling thread, and therefore init, until registration succeeds, with no
        // retry limit.
        LOGGER.warn("service cert config regist begin.");
        // 向证书管理模块注册证书用途对象
        int returnCode = SNBCertMgmt.registCerts();
        LOGGER.warn("register return code is {}", returnCode);

        //如果返回结果不为0，则重试直到注册证书返回成功为止
        while (returnCode != CertsConstants.REGIST_CERTS_SUCCESS) {
            // An interrupt is only logged and the loop goes on, so interrupting the thread does
            // not end the retries.
            try {
                TimeUnit.SECONDS.sleep(TIME_PERIOD);
            } catch (InterruptedException e) {
                // InterruptedException是中断，不是需要接住处理的异常，无处理
                LOGGER.error("registCerts sleep failed");
            }

            returnCode = SNBCertMgmt.registCerts();
        }
        LOGGER.warn("service cert config regist end.");
    }

    /**
     * 预置证书
     */
    private void presetServiceCerts() {
        // Services are preset one at a time in config order, so one service that keeps failing
        // holds back all later ones, retrying every TIME_PERIOD seconds.
        LOGGER.warn("start perset service cert.");
        //获取所有服务证书配置
        List<ServiceCertConfig> certConfigs = CertConfigurator.INSTANCE.getServiceCertConifgs();
        // init has already returned on an empty list, so this guard only matters if the
        // configurator's list changes between the two calls.
        if (certConfigs == null) {
            LOGGER.warn("cert config is null, please check the configuration.");
            return;
        }

        //遍历获取单个服务证书配置
        for (ServiceCertConfig certConfig : certConfigs) {
            //服务名称
            String serviceId = certConfig.getServiceId();
            //获取default证书Info列表文件中的证书
            List<PresetedCertInfo> defaultCerts = getDefaultCertsInfo(certConfig);

            //预制证书中的信息和默认证书类
            PresetedCerts presetCert = new PresetedCerts(serviceId, defaultCerts);

            //执行预置证书方法
            int returnCode = SNBCertMgmt.presetCert(presetCert);
            //如果返回结果不为0，则重试直到预置证书返回成功为止
            while (returnCode != CertsConstants.REGIST_CERTS_SUCCESS) {
                // Success is tested against REGIST_CERTS_SUCCESS, the same code used for
                // registration.
                LOGGER.warn("preset cert config error, please check the cert file.");

                try {
                    TimeUnit.SECONDS.sleep(TIME_PERIOD);
                } catch (InterruptedException e) {
                    // InterruptedException是中断，不是需要接住处理的异常，无处理
                    LOGGER.error("preset certs sleep failed");
                }

                returnCode = SNBCertMgmt.presetCert(presetCert);
            }
        }

        LOGGER.warn("end perset service cert.");
    }

    /**
     * get default certs info
     *
     * @param certConfig config
     * @return default cert info
     */
    private List<PresetedCertInfo> getDefaultCertsInfo(ServiceCertConfig certConfig) {
        //default证书Info列表文件中的证书
        List<PresetedCertInfo> defaultCerts = new ArrayList<>();
        //白名单证书列表
        Set<String> certList = certConfig.getCertWhiteList();
        //遍历将证书名称设置进预置证书信息类中
        for (String certName : certList) {
            //获取预制证书信息类
            PresetedCertInfo presetedCertInfo = new PresetedCertInfo();
            //将证书名称放进证书信息类
            presetedCertInfo.setCertName(certName);
            //将证书文件类型放进证书信息类
            presetedCertInfo.setFileFormat(certConfig.getSpCertType().getStoreType());
            //将证书描述放进证书信息类
            presetedCertInfo.setRemark(certConfig.getDesc());

            //获取Base64文件内容
            String content = getCertContent(certConfig.getPath(), certName);

            //获取证书密码信息
            Map<String, Map<String, String>> certWords =
                    CertConfigurator.INSTANCE.getCertWords(certConfig.getPath());

            // One certificate with missing content or no password entries for the path discards
            // the whole service's list, so presetCert then receives an empty list rather than a
            // partial one.
            if (certWords.isEmpty() || StringUtils.isEmpty(content)) {
                LOGGER.error("cert file type is not identified : {}", certName);
                return new ArrayList<>();
            }
            //将证书文件内容放进证书信息类。
            presetedCertInfo.setContent(content);
            //将证书文件类型放进证书信息类。
            if (certName.equalsIgnoreCase("serverKeyStore")
                    || certName.equalsIgnoreCase("clientKeyStore")
                    || certName.equalsIgnoreCase("server.p12")) {
                // The type comes from the file name, matched without regard to case: "server.p12"
                // becomes KEY, "trust.cer" becomes TRUST, and any other name, such as "ca.pem",
                // discards the service's list as well.
                presetedCertInfo.setCertType("KEY");
            } else if (certName.equalsIgnoreCase("serverTrustStore")
                    || certName.equalsIgnoreCase("clientTrustStore")
                    || certName.equalsIgnoreCase("trust.cer")) {
                presetedCertInfo.setCertType("TRUST");
            } else {
                LOGGER.error("cert file type is not identified : {}", certName);
                return new ArrayList<>();
            }
            // Both start empty, so a missing storePass or keyPass entry reaches decodeWord as ""
            // and is stored as "".
            String keyPassWord = "";
            String storePassWord = "";

            // 获取keyPass storePass
            for (Map.Entry<String, Map<String, String>> certWord : certWords.entrySet()) {
                // Unlike the type match above, the password entry key must equal certName exactly,
                // case included.
                if (certWord.getKey().equals(certName)) {
                    for (Map.Entry<String, String> word : certWord.getValue().entrySet()) {
                        if (STORE_STR.equals(word.getKey())) {
                            storePassWord = word.getValue();
                        }

                        if (KEY_STR.equals(word.getKey())) {
                            keyPassWord = word.getValue();
                        }
                    }
                }
            }
            // Here an absent keyPass stays empty; it is not replaced by storePass as in
            // updateServiceCertMap.
            presetedCertInfo.setKeyPass(decodeWord(keyPassWord));
            presetedCertInfo.setStorePass(decodeWord(storePassWord));

            //将证书信息类放进默认证书Info列表中
            defaultCerts.add(presetedCertInfo);
            LOGGER.warn("default cert is added success.");
        }

        return defaultCerts;
    }

    /**
     * 获取证书内容
     *
     * @param path     路径
     * @param certName 证书文件名称
     * @return Base64编码的证书内容，文件不存在或读取失败时返回空串
     */
    private String getCertContent(String path, String certName) {
        //将路径拼接到文件名称上，如果文件不存在则返回空
        String filePath = APP_SHARE_PATH + path + "preset"
                + File.separator + certName;
        // No separator is added between path and "preset", so path must end with one itself; for
        // example, path "kafka/" gives APP_SHARE_PATH + "kafka/preset/" + certName.
        if (StringUtils.isEmpty(filePath) || !Paths.get(filePath).toFile().exists()) {
            LOGGER.error("file can't found : {}", filePath);
            return "";
        }
        String content = "";
        try {
            // The whole file is read into memory and returned as a single Base64 string.
            content = Base64.encodeBase64String(FileUtils.readFileToByteArray(Paths.get(filePath).toFile()));
        } catch (IOException e) {
            // A read failure leaves content as "", which the caller treats the same as a missing
            // file.
            LOGGER.error("file read failed : {}", filePath);
        }

        return content;
    }


    /**
     * 解析密码
     *
     * @param cipherCode cipherCode
     * @return plain code
     */
    private String decodeWord(String cipherCode) {
        // Empty input skips the cipher entirely, so an absent password costs no decrypt call.
        if (StringUtils.isEmpty(cipherCode)) {
            return "";
        }

        try {
            // 使用加密组件提供的方法对密码进行解密
            CipherManager cipher = CipherManager.getInstance();

            // Decrypts with KeyType.SHARE and the fixed "common_shared" argument; a
            // CipherException returns "", so callers cannot tell a failed decrypt from an absent
            // password.
            char[] plain = cipher.decrypt(cipherCode.toCharArray(), KeyType.SHARE, "common_shared");

            return new String(plain);
        } catch (CipherException e) {
            LOGGER.error("Decode cipherCode error {}", e);
            return "";
        }
    }

    /**
     * 任务的线程工厂
     */
    static class TaskThreadFactory implements ThreadFactory {
        /**
         * 线程编号
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        /**
         * 创建线程
         *
         * @param runnable 可执行对象
         * @return 非守护、普通优先级的线程
         */
        @Override
        public Thread newThread(Runnable runnable) {
            // Each factory has its own counter, so threads are named cert-mgr-1, cert-mgr-2 and so
            // on.
            Thread thread = new Thread(runnable, "cert-mgr-" + threadNumber.getAndIncrement());
            // A new thread takes its daemon flag and priority from the creating thread, so both
            // are forced; being non-daemon, the worker keeps the JVM alive until destroy shuts the
            // pool down.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    /**
     * 初始化定期检查任务
     */
    private void initTask() {
        //初始化定时任务线程池，保证一次只有一个检查更新的任务在执行，规避可能出现的并发同步问题
        taskPool = Executors.newScheduledThreadPool(1, new TaskThreadFactory());

        // The pool has one thread, so lastLabels and the certificate writes are only ever used by
        // one check at a time.
        LOGGER.warn("schedule service cert update check task.");
        //第一次执行等待的时间
        int initDelay = 10;
        //秒为单位，定时检查的时间间隔，每隔多长时间执行一次
        int period = TIME_PERIOD;

        // With a fixed delay, the first check runs 10 seconds after init and each later check runs
        // 60 seconds after the previous one ends, so a slow check never overlaps the next.
        taskPool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                LOGGER.warn(" cert change check begin.");
                //调用检查方法进行检查
                try {
                    // The catch is needed because an exception escaping run would stop every later
                    // execution of this scheduled task.
                    checkCertChange();
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
                LOGGER.warn(" cert change check end.");
            }

            // 使用延迟执行的时间间隔为period
        }, initDelay, period, TimeUnit.SECONDS);

    }

    /**
     * 检查证书更新
     */
    private void checkCertChange() {
        //获取所有服务证书配置
        List<ServiceCertConfig> certConfigs = CertConfigurator.INSTANCE.getServiceCertConifgs();
        // A null list skips only this cycle; the next run asks the configurator again.
        if (certConfigs == null) {
            LOGGER.warn("cert config is null, please check the configuration.");
            return;
        }

        LOGGER.warn("check service cert update");
        //遍历获取单个服务证书配置
        for (ServiceCertConfig certConfig : certConfigs) {
            //服务名称
            String serviceId = certConfig.getServiceId();
            //服务对应的证书列表查询
            ServiceCerts serviceCerts = SNBCertMgmt.queryV1Certs(serviceId);
            //更改证书名称
            changeCertName(serviceId, serviceCerts);
            //获取最后标签
            String lastLabel = serviceCerts.getLastLabel();

            //判断标签是否为空，空 - 不需要更新证书
            if (StringUtil.isEmpty(lastLabel)) {
                // An empty label means the platform has nothing to apply for this service.
                LOGGER.warn("{} lastLabel is empty, no neet to update cert", serviceId);
                continue;
            }

            //判断标签是否变化，未变化 - 不需要更新证书
            if (lastLabel.equals(lastLabels.get(serviceId))) {
                LOGGER.warn("{} lastLabel not changed, no neet to update cert", serviceId);
                continue;
            }

            // 验证返回cert白名单对应证书信息是否完整
            if (!checkCertWhiteList(serviceId, lastLabel, serviceCerts.getCerts())) {
                // checkCertWhiteList has already sent the failure feedback, and lastLabels is left
                // unchanged, so the same label is checked again on the next cycle.
                continue;
            }

            //保存更新后的证书密码信息，用于通知监听器
            Map<String, Map<String, String>> serviceCertMap = new HashMap<>();
            // Only ServiceException is handled per service; any other exception leaves this loop
            // and skips the remaining services until the next run.
            try {
                updateLocalCerts(serviceId, serviceCerts.getCerts(), serviceCertMap);
            } catch (ServiceException e) {
                //更新证书失败 - 生成失败状态信息并反馈
                String processName = DefaultEnvUtil.getProcessName();
                ServiceCertStatus serviceCertStatus = new ServiceCertStatus(serviceId, lastLabel, processName);
                // Status code 1 marks failure; lastLabels is not updated, so the update is retried
                // on the next poll.
                serviceCertStatus.setMsg(1, "replaceError.unknown",
                        String.format(Locale.ENGLISH, "%s cert update failed. %s", serviceId, e.getMessage()));
                SNBCertMgmt.feedback(serviceCertStatus);
                // Moves on to the next service, so one failed update does not stop the others.
                continue;
            }

            //更新同步执行通知
            updateNotify(serviceId, certConfig.getPath(), serviceCertMap);

            //更新结果通知
            lastLabels.put(serviceId, lastLabel);
            // Success feedback with code 0 is sent only after the files are written, the listener
            // has returned, and the label has been recorded.
            String processName = DefaultEnvUtil.getProcessName();
            ServiceCertStatus serviceCertStatus = new ServiceCertStatus(serviceId, lastLabel, processName);
            serviceCertStatus.setMsg(0, null, null);
            SNBCertMgmt.feedback(serviceCertStatus);
        }
    }

    /**
     * 更改证书名称服务
     *
     * @param serviceId    服务ID
     * @param serviceCerts 服务证书对象
     */
    private void changeCertName(String serviceId, ServiceCerts serviceCerts) {
        // For this one service the platform's server-named Kafka certificates are renamed before
        // the whitelist check, for example serverKeyStore to clientKeyStore, so the client names
        // in the whitelist and in kafkaClientCerts match.
        if ("AnalyzerKafkaService_client_01".equals(serviceId)) {
            List<Cert> certs = serviceCerts.getCerts();
            // Returning leaves the certificate list as it is; the label check in checkCertChange
            // still runs afterwards.
            if (CollectionUtils.isEmpty(certs)) {
                LOGGER.warn("certs empty, waiting for platform ignore this task");
                return;
            }

            for (Cert cert : certs) {
                if ("serverKeyStore".equals(cert.getCertName())) {
                    cert.setCertName("clientKeyStore");
                } else if ("serverTrustStore".equals(cert.getCertName())) {
                    cert.setCertName("clientTrustStore");
                } else {
                    // Only the two server-named Kafka certificates are renamed; any other name is
                    // kept.
                    LOGGER.warn("don't need to change cert name");
                }
            }
        }
    }

    /**
     * 校验平台返回的证书是否包含白名单中的全部证书
     *
     * @param serviceId 服务ID
     * @param lastLabel 最后标签
     * @param certs     平台返回的证书列表
     * @return 如果白名单验证通过返回True， 否则返回false, 并生成错误信息
     */
    public boolean checkCertWhiteList(String serviceId, String lastLabel, List<Cert>  certs) {
        // Certificates outside the whitelist are ignored here, and repeated names collapse in the
        // set, so only the presence of each whitelisted name counts.
        boolean result = true;

        // 根据serviceId获取服务配置信息
        ServiceCertConfig certConfig = CertConfigurator.INSTANCE.getServiceCertConifg(serviceId);

        // 获取服务证书白名单
        Set<String> whiteList = new HashSet<>(certConfig.getCertWhiteList());

        // platform返回服务包含的证书名
        Set<String> receiveCerts = new HashSet<>();

        // 遍历所有证书
        for (Cert cert : certs) {
            // 该服务不包含cert, 不进行更新
            if (!whiteList.contains(cert.getCertName())) {
                continue;
            }

            receiveCerts.add(cert.getCertName());
        }

        // After removeAll, whiteList holds only the missing names; for example, whitelist
        // {serverKeyStore, serverTrustStore} with only serverKeyStore returned reports
        // "[serverTrustStore] not in trustList".
        if (!receiveCerts.containsAll(whiteList)) {
            // 平台返回白名单中有对应证书不存在
            result = false;

            whiteList.removeAll(receiveCerts);

            String processName = DefaultEnvUtil.getProcessName();
            // Because this method is public, every call that fails the check also sends a code 1
            // feedback to the platform.
            ServiceCertStatus serviceCertStatus = new ServiceCertStatus(serviceId, lastLabel, processName);
            serviceCertStatus.setMsg(1, "replaceError_peer.cert.nottrusted",
                    String.format(Locale.ENGLISH, "%s not in trustList", whiteList));
            SNBCertMgmt.feedback(serviceCertStatus);
        }

        return result;
    }

    /*
        更新本地证书，包括常规证书存储与算法证书存储
    */
    @Override
    public void updateLocalCerts(String serviceId, List<Cert>  certs,
                                 Map<String, Map<String, String>> serviceCertMap) throws ServiceException {

        // 根据serviceId获取服务配置信息
        ServiceCertConfig certConfig = CertConfigurator.INSTANCE.getServiceCertConifg(serviceId);

        // 获取服务证书白名单
        Set<String> whiteList = new HashSet<>(certConfig.getCertWhiteList());

        // 用于存储需要特殊处理的算法证书
        Map<String, List<Cert>> pemtrustCerts = new HashMap<>();
        // 用于存储Kafka使用证书
        Map<String, List<Cert>> jkstrustCerts = new HashMap<>();
        //kafka证书服务端 1 客户端 0
        int serverFlag = 1;

        // 遍历所有证书
        for (Cert cert : certs) {
            // Each certificate is either skipped, grouped for a later batch write, or written at
            // once, depending on its name and type.
            String certName = cert.getCertName();
            // 该服务不包含cert, 不进行更新
            if (!whiteList.contains(certName)) {
                // Non-whitelisted certificates are skipped with a warning and are never written.
                LOGGER.warn("{} not in the cert whiteList of {}", certName, serviceId);
                continue;
            }

            //判断为Kafka使用的jks证书
            if (kafkaServerCerts.contains(certName) || kafkaClientCerts.contains(certName)) {
                // serverFlag starts at 1 and drops to 0 as soon as any client Kafka certificate
                // appears, so if both server and client names arrive, only the client group is
                // written by writeKafkaCerts2File.
                if (kafkaClientCerts.contains(certName)) {
                    serverFlag = 0;
                }
                // Certificates are grouped by name, so several certificates with the same name are
                // written together in arrival order.
                List<Cert> groupCerts = jkstrustCerts.getOrDefault(certName, new ArrayList<>());
                groupCerts.add(cert);
                jkstrustCerts.put(certName, groupCerts);
                continue;
            }

            //根据类型写入文件
            //类型 key 公私钥 trust 信任 crl 证书撤销列表
            String certType = cert.getCertType();
            // KEY is matched without regard to case, but TRUST and CRL must be upper case; any
            // other type is ignored without a log.
            if ("KEY".equalsIgnoreCase(certType)) {
                //写入公私钥证书
                writeKeyStore2File(serviceId, cert);
                //记录key和storePass和keyPass
                updateServiceCertMap(cert, serviceCertMap);
            } else if ("TRUST".equals(certType)) {
                //记录算法证书信任类证书
                List<Cert> groupCerts = pemtrustCerts.getOrDefault(certName, new ArrayList<>());
                groupCerts.add(cert);
                pemtrustCerts.put(certName, groupCerts);
            } else if ("CRL".equals(certType)) {
                //写入证书撤销列表
                writeCrlStore2File(serviceId, cert);
            }
        }

        // Trust certificates are written in one call after the loop, so every group is complete
        // before writing starts.
        if (!pemtrustCerts.isEmpty()) {
            writePemTrustStore2File(serviceId, pemtrustCerts);
        }

        // Kafka stores are written last, and their password entries are added to serviceCertMap
        // after any KEY entries.
        if (!jkstrustCerts.isEmpty()) {
            writeKafkaCerts2File(serviceId, jkstrustCerts, serviceCertMap, serverFlag);
        }
    }

    /**
     * 公有方法
     * 写入Kafka使用的证书
     *
     * @param serviceId    服务ID
     * @param certs        部份证书信息
     * @param serviceCertMap 证书信息
     * @param serverFlag   服务OR客户端
     */
    public void writeKafkaCerts2File(String serviceId, Map<String, List<Cert>> certs,
                                     Map<String, Map<String, String>> serviceCertMap,
                                     int serverFlag) throws ServiceException {
        // Requires certs to hold a non-empty list under prefix + "KeyStore"; the first certificate
        // in that list supplies both the key store and the password for both stores.
        LOGGER.warn("update SSL jks cert for {}, {}", serviceId, serverFlag);
        String prefixName = "server";
        // serverFlag 0 selects the "client" names; any other value keeps the "server" names.
        if (serverFlag == 0) {
            prefixName = "client";
        }
        //取keyStore
        Cert key = certs.get(prefixName + KEY_STORE).get(0);
        //取证书库密码
        String storePass = key.getStorePass();
        // The key store is written before the trust store, and both use the key certificate's
        // storePass.
        writeKeyStore2File(serviceId, key);
        //写trustStore
        writeJksTrustStore2File(serviceId, prefixName + TRUST_STORE, storePass, certs.get(prefixName + TRUST_STORE));

        // Both passwords for the key store are set to its storePass; for serverFlag 0 this yields
        // clientKeyStore with storePass and keyPass, and clientTrustStore with storePass only.
        Map<String, String> keyProperties = serviceCertMap.getOrDefault(prefixName + KEY_STORE, new HashMap<>());
        keyProperties.put(STORE_STR, storePass);
        keyProperties.put(KEY_STR, storePass);
        serviceCertMap.put(prefixName + KEY_STORE, keyProperties);
        Map<String, String> trustProperties = serviceCertMap.getOrDefault(prefixName + TRUST_STORE, new HashMap<>());
        trustProperties.put(STORE_STR, storePass);
        serviceCertMap.put(prefixName + TRUST_STORE, trustProperties);
    }

    /**
     * 证书更新后通知对应服务的监听器
     *
     * @param serviceId     服务id
     * @param path          各模块私有路径
     * @param serviceCertMap key value
     */
    private void updateNotify(String serviceId, String path, Map<String, Map<String, String>> serviceCertMap) {
        // The lock is held while onChanged runs, so add, remove and set calls from other threads
        // wait until the listener returns.
        synchronized (lock) {
            //通过服务Id从回调监听表中取出对应的监听器
            CertChangeListener listener = listeners.get(serviceId);
            // With no listener, the files are still updated and the update is still reported as a
            // success.
            if (listener != null) {
                LOGGER.warn("update manifest for {}", serviceId);
                listener.onChanged(serviceId, path, serviceCertMap);
            }
        }
    }

    /**
     * 根据cert设置设置properties
     *
     * @param cert     证书
     * @param serviceCertMap certName Key 对应 key value
     */
    private void updateServiceCertMap(Cert cert, Map<String, Map<String, String>> serviceCertMap) {
        // getOrDefault merges into any entry already present for this certificate name instead of
        // replacing it.
        String certName = cert.getCertName();
        LOGGER.warn("{} update manifest", certName);
        Map<String, String> properties = serviceCertMap.getOrDefault(certName, new HashMap<>());
        properties.put(STORE_STR, cert.getStorePass());
        // An empty keyPass falls back to storePass; for example, storePass "a" with keyPass ""
        // stores "a" for both.
        if (StringUtils.isEmpty(cert.getKeyPass())) {
            properties.put(KEY_STR, cert.getStorePass());
        } else {
            properties.put(KEY_STR, cert.getKeyPass());
        }
        serviceCertMap.put(certName, properties);
    }
}
