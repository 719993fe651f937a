/*
 * Loads JavaScript from classpath resources, compiles it with the JDK script engine and runs it
 * with bindings supplied by the caller. The enum's single INSTANCE keeps a map from a hash of the
 * script text to its compiled form, so the same text is compiled only once.
 * loadResourceScriptListURI reads a file that lists resource names, and loadResourceScriptList
 * joins those resources into one text for compileString. Errors are logged and null is returned.
 */
package com.misara.cbb.common.filter;

import com.huawei.bsp.as.util.IOUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public enum ScriptUtil {
    INSTANCE;
    private static final String PRE_HASH = "HASH_";

    /**
     * Keys are HASH_ followed by the SHA-1 hex of the full text, so two resource lists that join
     * to the same text share one compiled script.
     */
    private ConcurrentHashMap<String, CompiledScript> scriptCache = new ConcurrentHashMap<>();

    private static final Logger LOGGER = OssLogFactory.getLogger(ScriptUtil.class);

    public CompiledScript loadResourceScriptList(String resouceListString) {
        // Names may be separated by newline, carriage return or comma, and they are not trimmed. A
        // CRLF line ending therefore yields an empty name between its two characters.
        final String[] loadFile = resouceListString.split("(\\n)|(,)|(\\r)");

        StringBuilder sb = new StringBuilder();
        CompiledScript compiledScript = null;
        InputStream resourceAsStream = null;
        try {
            for (String file : loadFile) {
                // Names without a leading slash resolve relative to this class's package, as
                // Class.getResourceAsStream does. Names that are not found give null and are
                // skipped.
                resourceAsStream = this.getClass().getResourceAsStream(file);
                if (null != resourceAsStream) {

                    String scriptContent = IOUtils.toString(resourceAsStream, Charset.forName("utf-8"));
                    sb.append(scriptContent);
                    // The newline keeps the last line of one file from running into the first line
                    // of the next.
                    sb.append('\n');
                    IOUtil.closeIgnoringException(resourceAsStream);
                    // Set to null so the finally block closes only a stream left open by an
                    // exception.
                    resourceAsStream = null;
                }
            }
            compiledScript = compileString(sb.toString());
        } catch (ScriptException | IOException e) {
            LOGGER.error("Exception occured in loadResourceScriptList {}",e.getMessage());
        } finally{
          if(null !=resourceAsStream){
              IOUtil.closeIgnoringException(resourceAsStream);
          }
        }
        return compiledScript;
    }

    public CompiledScript loadResourceScriptListURI(String resouceListFileURI) {
        String scriptList = null;
        CompiledScript script = null;
        try {
            try (InputStream resourceAsStream = this.getClass().getResourceAsStream(resouceListFileURI)) {
                scriptList = IOUtils.toString(resourceAsStream, Charset.forName("utf-8"));
                IOUtil.closeIgnoringException(resourceAsStream);
            }
        } catch (IOException e) {
            LOGGER.error("Exception occured in loadResourceScriptListURI {}", e.getMessage());
        }
        // When the list file cannot be read, null is returned without loading anything.
        if (null != scriptList) {
            script = loadResourceScriptList(scriptList);
        }
        return script;
    }

    public CompiledScript compileString(String scriptContent) throws ScriptException {
        ScriptEngine engine = null;
        Compilable compiler = null;
        CompiledScript retScript = null;
        String sha1Ret =PRE_HASH+DigestUtils.sha1Hex(scriptContent);
        if (scriptCache.containsKey(sha1Ret)) {
            return scriptCache.get(sha1Ret);
        } else {
            ScriptEngineManager factory = new ScriptEngineManager();
            // Returns null without caching anything if no engine named JavaScript is available.
            // Each cache miss builds a new engine, so each compiled script is tied to its own
            // engine and context.
            if (null != factory.getEngineByName("JavaScript")) {
                engine = factory.getEngineByName("JavaScript");
            }
            if (null != engine) {
                compiler = (Compilable) engine;
            }
            if (null != compiler) {

                retScript = compiler.compile(scriptContent);
                scriptCache.put(sha1Ret, retScript);
            }
            return retScript;
        }
    }

    public Object runScriptContent(String scriptContent, Bindings bindings) throws ScriptException {
        // Goes through the cache, so repeated calls with the same text compile only once. Returns
        // null when no engine exists.
        CompiledScript retScript = compileString(scriptContent);
        Object scriptContentValue = null;
        if (null != retScript) {
            scriptContentValue = retScript.eval(bindings);
        }
        return scriptContentValue;
    }

    public Object runResouceList(String resouceList, Bindings bindings) {
        // Unlike runScriptContent, this logs script errors and returns null instead of throwing.
        CompiledScript retScript = loadResourceScriptList(resouceList);
        Object resouceVal = null;
        try {
            if (null != retScript) {
                resouceVal = retScript.eval(bindings);
            }
        } catch (ScriptException e) {
            LOGGER.error("Exception occured in runResouceList {}", e.getMessage());
        }
        return resouceVal;
    }
}
