/*
 * Wraps two Jackson ObjectMappers. MAPPER ignores unknown properties and omits null fields; it
 * does all parsing and toJsonFile. NULLPROPMAPPER keeps default settings and serves toJson and
 * toBytes, so null fields are written there. Almost every failure becomes an
 * IllegalArgumentException; parseJsonToJavaList instead returns null. Generic target types can be
 * given as template strings such as "java.util.List<{0}>", whose {n} placeholders are filled with
 * canonical class names and parsed by Jackson's TypeFactory.
 */
package com.misara.cbb.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class JsonUtil {
    private static final OssLog LOG = OssLogFactory.getLog(JsonUtil.class);
    /**
     * Shared static instance that getMapper hands out, so any change a caller makes to it alters
     * every method that uses MAPPER.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Default configuration, so null fields are included in the output of toJson and toBytes.
     */
    private static final ObjectMapper NULLPROPMAPPER = new ObjectMapper();
    private static final String PARSER_TO_OBJECT_ERROR = "Parser to object error.";
    /**
     * Only a pre-sizing hint for the list built by parseJsonToJavaList.
     */
    private static final int INITIAL_CAPACITY = 64;

    static {
        // Ignore errors thrown by Unrecognized property
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Affects toJsonFile as well, which therefore drops null fields, unlike toJson.
        MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    private JsonUtil() {
    }

    /**
     * Iterates the parsed tree: array elements for an array, field values for an object, and
     * nothing for a scalar, which gives an empty list. Only an IOException is turned into null.
     */
    public static <T> List<T> parseJsonToJavaList(String json, Class<T> beanClass) {
        JsonNode jarr = null;
        try {
            jarr = MAPPER.readTree(json);
            List<T> list = new ArrayList<>(INITIAL_CAPACITY);
            for (JsonNode element : jarr) {
                list.add(MAPPER.convertValue(element, beanClass));
            }
            return list;
        } catch (IOException e) {
            LOG.error("parseJsonToJavaList failed: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Wraps the cause and the object's toString into the exception.
     */
    public static byte[] toBytes(Object obj) {
        try {
            return NULLPROPMAPPER.writeValueAsBytes(obj);
        } catch (IOException ex) {
            LOG.error("Parser to json error.", ex);
            throw new IllegalArgumentException("Parser obj to json error, obj = " + obj, ex);
        }
    }

    /**
     * A null obj serializes as "null".
     */
    public static String toJson(Object obj) {
        try {
            return NULLPROPMAPPER.writeValueAsString(obj);
        } catch (IOException ex) {
            LOG.error("Parser to json error.");
            throw new IllegalArgumentException("Parser obj to json error");
        }
    }

    /**
     * Serializes through the given declared type rather than obj's runtime class, which matters
     * for generic containers.
     */
    public static String toJson(Object obj, JavaType javaType) {
        try {
            return NULLPROPMAPPER.writerFor(javaType).writeValueAsString(obj);
        } catch (IOException ex) {
            LOG.error("Parser to json error.");
            throw new IllegalArgumentException("Parser obj to json error");
        }
    }

    /**
     * For example, toJson(m, "java.util.Map<java.lang.String,{0}>", Foo.class) serializes m as a
     * map from String to Foo.
     */
    public static String toJson(Object obj, String pythonFormat, Class<?>... parameterClasses){
        return toJson(obj,constructJavaType(pythonFormat,parameterClasses));
    }

    /**
     * IOException is not wrapped here; it propagates to the caller.
     */
    public static void toJsonFile(File file, Object obj) throws IOException {
        MAPPER.writeValue(file, obj);
    }

    public static <T> T fromJson(String jsonStr, Class<T> objClass) {
        try {
            // Only this overload runs the input through JsonSanitizer.sanitize, which rewrites
            // JSON-like text into well-formed JSON before binding.
            return MAPPER.readValue(JsonSanitizer.sanitize(jsonStr), objClass);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR);
            throw new IllegalArgumentException("Parser json to object error");
        }
    }

    public static <T> T fromJson(String jsonStr, JavaType javaType) {
        try {
            return MAPPER.readValue(jsonStr, javaType);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR);
            throw new IllegalArgumentException(
                    "Parser json to object error, json = {}" + jsonStr + ", expect type = {}" + javaType.getTypeName());
        }
    }

    /**
     * The template goes through constructJavaType first, so an empty template or empty class list
     * fails before any parsing.
     */
    public static <T> T fromJson(String content, String pythonFormat, Class<?>... parameterClasses){
        return fromJson(content,constructJavaType(pythonFormat,parameterClasses));
    }
    /**
     * fromJson
     * 
     * @param jsonStr jsonStr
     * @param typeRef typeRef
     * @return T
     */
    public static <T> T fromJson(String jsonStr, TypeReference<T> typeRef) {
        try {
            return MAPPER.readValue(jsonStr, typeRef);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR);
            throw new IllegalArgumentException(
                    "Parser json to object error, json = " + jsonStr + ", expect type = " + typeRef.getType());
        }
    }

    public static <T> T fromJson(byte[] value, TypeReference<T> typeRef) {
        try {
            return MAPPER.readValue(value, typeRef);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR);
            throw new IllegalArgumentException("Parser json to object error");
        }
    }

    public static <T> T fromJson(byte[] value, Class<T> objClass) {
        try {
            return MAPPER.readValue(value, objClass);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR);
            throw new IllegalArgumentException("Parser json to object error");
        }
    }

    public static <T> T fromReader(Reader reader, Class<T> objClass) {
        try {
            return MAPPER.readValue(reader, objClass);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR, ex);
            throw new IllegalArgumentException("Parser Reader to object error", ex);
        }
    }

    public static <T> T fromReader(Reader reader, TypeReference<T> typeRef) {
        try {
            return MAPPER.readValue(reader, typeRef);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR, ex);
            throw new IllegalArgumentException("Parser Reader to object error", ex);
        }
    }

    public static <T> T fromFile(File file, Class<T> objClass) {
        try {
            return MAPPER.readValue(file, objClass);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR);
            throw new IllegalArgumentException("Parser File to object error");
        }
    }

    public static <T> T fromFile(File file, TypeReference<T> typeRef) {
        try {
            return MAPPER.readValue(file, typeRef);
        } catch (IOException ex) {
            LOG.error(PARSER_TO_OBJECT_ERROR, ex);
            throw new IllegalArgumentException("Parser File to object error", ex);
        }
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * Builds a List<clazz> type and binds to it directly. Unlike parseJsonToJavaList, a failure
     * throws, and the message contains the whole input.
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        JavaType collection = MAPPER.getTypeFactory().constructCollectionType(List.class, clazz);
        List<T> lst;
        try {
            lst = MAPPER.readValue(json, collection);
        } catch (IOException e) {
            throw new IllegalArgumentException("Parser json to List object error, json = " + json
                    + ", expect type = " + clazz);
        }
        return lst;
    }

    public static JavaType constructJavaType(String pythonFormat,Class<?>... parameterClasses) throws IllegalArgumentException{
        return constructJavaType(constructJavaTypeCannoical(pythonFormat,parameterClasses));
    }
    /**
     * Takes Jackson's canonical type syntax, for example "java.util.List<java.lang.String>". Empty
     * or null input is rejected before parsing.
     */
    public static JavaType constructJavaType(String javaTypeCannoical) throws IllegalArgumentException{
        if(StringUtils.isEmpty(javaTypeCannoical)){
            throw new  IllegalArgumentException("javaTypeCannoical can't be null, please check your code.");
        }
        return MAPPER.getTypeFactory().constructFromCanonical(javaTypeCannoical);
    }

    /**
     * Replaces the first "{i}" with the canonical name of parameterClasses[i]. For example,
     * "java.util.Map<{0},java.util.List<{1}>>" with String.class and Integer.class gives
     * "java.util.Map<java.lang.String,java.util.List<java.lang.Integer>>". A repeated placeholder
     * is replaced only once, and placeholders beyond the array stay as they are.
     */
    public static String constructJavaTypeCannoical(String pythonFormat, Class<?>... parameterClasses) throws IllegalArgumentException{
        if(StringUtils.isEmpty(pythonFormat)){
            throw new  IllegalArgumentException("pythonFormat can't be null, please check your code.");
        }
        if(ArrayUtils.isEmpty(parameterClasses)){
            throw new  IllegalArgumentException("Parameter Classes can't be null, please check your code.");
        }
        String cannicalType = pythonFormat;
        for(int i = 0, len = parameterClasses.length; i < len; ++i){
            cannicalType = cannicalType.replaceFirst("\\{"+i+"\\}",parameterClasses[i].getCanonicalName());
        }
        return cannicalType;
    }
}
