/*
 * Builds static, process-wide tables of the domains each app supports, the domains it selects by
 * default and its license entries, limited to the domains of the scenes enabled in the
 * environment. init loads them in a fixed order: first the scene list from env.properties under
 * the app root, then the union of those scenes' domains from a bundled scene-domain JSON resource,
 * then the bundled app-domain resource filtered against that union. The tables are shared and
 * mutable, and they stay empty until init runs. getSolutionType stands apart and reads
 * solutionConfig.properties, loading it when the first lookup finds nothing.
 */
package com.misara.cbb.common.domain.util;

import com.huawei.bsp.as.util.IOUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.cbb.common.domain.model.AppDomain;
import com.misara.cbb.common.domain.model.SceneDomain;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.PropertiesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("all")
public final class DomainInfoUtil {
    public static final String CONFIG_FILENAME = "solutionConfig.properties";

    public static final String SOLUTIONTYPE_KEY = "solutionType";

    /**
     * Used when Analyzer_Scene is ALL in any case; the entries are lowercase to match the
     * lowercased scene comparison.
     */
    private static final String[] ALL_SCENES = {"ip","t", "super", "fan"}; //所有场景

    private static final Logger LOGGER = OssLogFactory.getLogger(DomainInfoUtil.class);

    private static final String ENV_FILENAME = "env.properties";

    //scene与domain的关系
    private static final String SCENE_DOMAIN_FILENAME = "/com/misara/cbb/common/domain/conf/sceneDomain.conf";

    //App与domain的关系
    private static final String APP_DOMAIN_FILENAME = "/com/misara/cbb/common/domain/conf/appDomain.conf";

    //存储AppId和支持的domain的关系,如(L-Mode,[video v1,video v2])
    private static final Map<String, List<String>> supportedAppDomainMap = new HashMap<String, List<String>>();

    //存储AppId和其所携带的license地址
    private static final Map<String, Map<String, List<String>>> LICENSE_MAP = new HashMap<String, Map<String, List<String>>>();
    
    //存储默认选中的Domain
    private static final Map<String, List<String>>  allDefaultCheckedDomain =  new HashMap<String, List<String>>();

    //记录所有scenen包含的domain
    private static final Set<String> supportDomainsInScenes = new HashSet<String>();

    //当前所有支持的scenes
    private static Set<String> currentScenes = new HashSet<String>();
    
    //记录所有已有的类别应用包名
    private static final List<String> AllAppId = new ArrayList<String>();
    
    
    
    private DomainInfoUtil() {

    }

    /**
     * Loads only while currentScenes is empty, so a call after scenes were found does nothing,
     * while a missing file or key leaves scenes empty and makes every call reload. The order
     * matters: getDomainsInScene needs the scenes, and getAppDomain needs the domain union.
     */
    public static void init() {
        if (CollectionUtils.isEmpty(currentScenes)) {
            // Clearing comes first because an earlier call that found no scenes still filled the
            // app id list, which would otherwise gain duplicates.
            clearData();
            getScenes();
            getDomainsInScene();
            getAppDomain();
        }
    }

    private static void clearData() {
        supportedAppDomainMap.clear();
        allDefaultCheckedDomain.clear();
        supportDomainsInScenes.clear();
        currentScenes.clear();
        LICENSE_MAP.clear();
        AllAppId.clear();
    }

    public static String getSolutionType() {
        // When the first lookup gives null or empty, the file is loaded from the etc directory
        // under the app root and read again, and that result may itself still be empty.
        String solutionType = PropertiesManager.getProperty(CONFIG_FILENAME, SOLUTIONTYPE_KEY);
        if (StringUtils.isEmpty(solutionType)) {
            String configFileDir = DefaultEnvUtil.getAppRoot()
                    + File.separator + "etc" + File.separator;
            PropertiesManager.init(configFileDir, CONFIG_FILENAME);
            solutionType = PropertiesManager.getProperty(CONFIG_FILENAME, SOLUTIONTYPE_KEY);
        }
        return solutionType;
    }

    /**
     * 获取类别所对应的domain关系
     */
    private static List<SceneDomain> getSceneDomain() {
        // Starting from an empty list means an IOException yields no scene entries rather than
        // null.
        List<SceneDomain> result = new ArrayList<SceneDomain>();
        InputStream resourceAsStream = DomainInfoUtil.class.getResourceAsStream(SCENE_DOMAIN_FILENAME);
        try {
            String jsonStr = IOUtils.toString(resourceAsStream, Charset.forName("utf-8"));
            // Line breaks and tabs are removed, and the whole text is lowercased, so scene and
            // domain names line up with the lowercased scenes from env.properties.
            jsonStr = jsonStr.replaceAll("\r|\n|\t", "");
            result = JsonUtil.parseJsonToJavaList(jsonStr.toLowerCase(Locale.US), SceneDomain.class);
        } catch (IOException e) {
            LOGGER.error("Exception occured in getAppDomain {}", e.getMessage());
        } finally {
            IOUtil.closeIgnoringException(resourceAsStream);
        }

        return result;
    }

    /**
     * description: 获取App与domain关系配置文件中的内容
     */
    private static void getAppDomain() {
    	
        InputStream resourceAsStream = DomainInfoUtil.class.getResourceAsStream(APP_DOMAIN_FILENAME);
        List<AppDomain> appDomainList;
        try {
        	//读取配置文件,去换行,tab
            String jsonStr = IOUtils.toString(resourceAsStream, Charset.forName("utf-8"));
            jsonStr = jsonStr.replaceAll("\r|\n|\t", "");

            // Unlike the scene file, this text is not lowercased, so domain names must match the
            // scene domains exactly in case; only the map keys use lowercased app ids.
            appDomainList = JsonUtil.parseJsonToJavaList(jsonStr, AppDomain.class);

            if (!CollectionUtils.isEmpty(appDomainList)) {
                for (AppDomain appDomain : appDomainList) {
                	// Every app id is recorded as written and in file order, even when all its
                	// domains are filtered out by the next step.
                	AllAppId.add(appDomain.getAppId());
                    //每个请求的domain和supportDomain取交集
                    appDomain.getDomains().retainAll(supportDomainsInScenes);
                    
                    //将支持的域放入map
                    if (!CollectionUtils.isEmpty(appDomain.getDomains())) {
                        // An app left with no scene domains gets no entry. Example: domains [a, b]
                        // with scene domains {b, c} stores [b] under the lowercased id.
                        supportedAppDomainMap.put(appDomain.getAppId().toLowerCase(Locale.US), appDomain.getDomains());
                    }
                    
                    //将所支持的license地址放入map
                    if (null !=  appDomain.getLicense() && !appDomain.getLicense().isEmpty()) {
                        // License entries are stored whatever the scenes are, because they are not
                        // filtered.
                        LICENSE_MAP.put(appDomain.getAppId().toLowerCase(Locale.US), appDomain.getLicense());
                    }
                    
                    // select is optional; when present it is trimmed to the scene domains, not to
                    // the app's own domains, and kept only if something remains.
                    if (CollectionUtils.isEmpty(appDomain.getSelect())) {
                    	continue;
					} 
                    appDomain.getSelect().retainAll(supportDomainsInScenes);
                	if (!CollectionUtils.isEmpty(appDomain.getSelect())) {
                		allDefaultCheckedDomain.put(appDomain.getAppId().toLowerCase(Locale.US),appDomain.getSelect());
					} 
                    
                }
            }

        } catch (IOException e) {
            LOGGER.error("Exception occured in getAppDomain {}", e.getMessage());
        } finally {
            IOUtil.closeIgnoringException(resourceAsStream);
        }
    }

    /**
     * description: 读取当前环境变量文件中配置的scene列表
     */
    private static void getScenes() {
        // Analyzer_Scene is either ALL for the four built-in scenes or an underscore-joined list
        // that is lowercased and split, so IP_Super gives {ip, super}. A missing key leaves
        // currentScenes unchanged.
        String path = DefaultEnvUtil.getAppRoot() + File.separator + "envs" + File.separator + ENV_FILENAME;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path));
            Properties properties = new Properties();
            properties.load(fis);
            String scenes = (String) properties.get("Analyzer_Scene");
            if (null != scenes) {
                if ("ALL".equals(scenes.toUpperCase(Locale.US))) {
                    currentScenes= new HashSet<String>(Arrays.asList(ALL_SCENES));
                } else {
                    String[] scenesArr = scenes.toLowerCase(Locale.US).split("_");
                    currentScenes = new HashSet<String>(Arrays.asList(scenesArr));
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is only logged; scenes stay empty, so init tries again on its next
            // call.
            LOGGER.error("Exception occured in getScenes {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("Exception occured in getScenes {}", e.getMessage());
        } finally {
            IOUtil.closeIgnoringException(fis);
        }
    }

    /**
     * description: 获取所有场景scene下对应的domian之和
     */
    private static void getDomainsInScene() {
        // Adds the domains of each entry whose lowercased scene equals an enabled scene; a scene
        // with no entry adds nothing, and repeated domains collapse in the set.
        Set<String> scenes = getCurrentScenes();
        List<SceneDomain> sceneDomains = getSceneDomain();
        if (null != sceneDomains) {
            for (String scene : scenes) {
                for (SceneDomain sceneDomain : sceneDomains) {
                    if (scene.equals(sceneDomain.getScene().toLowerCase(Locale.US))) {
                        supportDomainsInScenes.addAll(sceneDomain.getDomains());
                    }
                }
            }
        }
    }

    /**
     * The getters return the live collections, so changes made by a caller alter the shared state.
     */
    public static Map<String, List<String>> getSupportedAppDomainMap() {
        return supportedAppDomainMap;
    }

    public static Set<String> getSupportDomainsInScenes() {
        return supportDomainsInScenes;
    }

    public static Set<String> getCurrentScenes() {
        return currentScenes;
    }

    public static Map<String, List<String>> getAllDefaultCheckedDomain() {
		return allDefaultCheckedDomain;
	}

    /**
     * 获取AppId所支持的domain
     * @param appId 包名
     * @return 所支持的domain
     */
    public static List<String> getAllDomainsByAppId(String appId) {
        // Lowercases the id to match the stored keys; the result is null for an unknown id or one
        // whose domains were all filtered out.
        return supportedAppDomainMap.get(appId.toLowerCase(Locale.US));
    }


    /**
     * 获取AppId所支持的license列表
     * @param appId 包名
     * @return 所支持的license列表
     */
    public static Map<String, List<String>> getAllLicenseByAppId(String appId) {
        if (appId == null) {
            // Every stored key comes from a lowercased id, so no null key exists and this lookup
            // returns null.
            return LICENSE_MAP.get(appId);
        }
        return LICENSE_MAP.get(appId.toLowerCase(Locale.US));
    }
    
    /**
     * 获取所有的应用分类id
     */
    public static List<String> getAllAppId() {
		// The ids keep their original case, so they can differ from the lowercased map keys.
		return AllAppId;
	}
}
