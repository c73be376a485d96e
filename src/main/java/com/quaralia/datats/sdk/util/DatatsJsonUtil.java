/*
 * Converts between JSON text and Java objects through fastjson's JSON class. Serialization builds
 * a fresh SerializeConfig per call from a date pattern, defaulting to yyyy-MM-dd HH:mm:ss, and
 * writes keys whose value is null, with null strings written as empty strings. Parsing goes
 * through JSON.parseObject and JSON.parseArray. The map helpers copy a parsed JSONObject into
 * HashMaps, recursing into nested objects so callers get plain Maps for objects. jsonToMap(Object)
 * joins the two directions by serializing an object and parsing it back.
 */
package com.quaralia.datats.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对象与json之间的转换
 * 
 */
public class DatatsJsonUtil {

    /**
     * 将JSON字符串，转换成Java对象（POJO）
     * 
     * @param jsonString
     *            : 符合JSON格式的String字符串
     * @param pojoClass
     *            : Java类型模版
     * @return 与JSON字符串对应的Java对象
     */
    public static <T> T jsonToObject(String jsonString, Class<T> pojoClass) {
        // The one-argument overloads here all pass the same default pattern to their two-argument
        // forms.
        return jsonToObject(jsonString, pojoClass, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将JSON字符串，转换成Java对象（POJO）
     * @param jsonString
     *            : 符合JSON格式的String字符串
     * @param pojoClass
     *            : Java类型模版
     * @param dateFormat
     *            : String类型模版的date属性输出格式
     * @return 与JSON字符串对应的Java对象
     */
    public static <T> T jsonToObject(String jsonString, Class<T> pojoClass, String dateFormat) {
        return JSON.parseObject(jsonString, pojoClass);
    }

    /**
     * 将JSON字符串，转换成Java类型的List集合
     * @param jsonString
     *            : 符合JSON格式的String字符串
     * @param pojoClass
     *            : Java类型模版
     * @return 与JSON字符串对应的Java对象
     */
    public static <T> List<T> jsonToList(String jsonString, Class<T> pojoClass) {
        return jsonToList(jsonString, pojoClass, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将JSON字符串，转换成Java类型的List集合
     * @param jsonString
     *            : 符合JSON格式的String字符串
     * @param pojoClass
     *            : Java类型模版
     * @param dateFormat
     *            : String类型模版的date属性输出格式
     * @return 与JSON字符串对应的Java对象
     */
    public static <T> List<T> jsonToList(String jsonString, Class<T> pojoClass, String dateFormat) {
        return JSON.parseArray(jsonString, pojoClass);
    }

    /**
     * 将java对象toJSON字符串
     * @param javaObj
     *            : java对象
     * @return 符合JSON格式的String字符串
     */
    public static String objectToJson(Object javaObj) {
        return objectToJson(javaObj, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * objectToJson将java对象toJSON
     * @param javaObj
     *            : java对象
     * @param dateFormat
     *            : String类型模版的date属性输出格式
     * @return 符合JSON格式的String字符串
     */
    public static String objectToJson(Object javaObj, String dateFormat) {
        // A new config per call keeps patterns from different calls apart; with the default
        // pattern a Date is written as 19 characters of text instead of fastjson's default
        // millisecond number.
        SerializeConfig configMapping = configMapping(dateFormat);
        // WriteMapNullValue keeps keys whose value is null, and WriteNullStringAsEmpty prints null
        // String fields as "" instead of null; null values of other types stay null.
        return JSON.toJSONString(javaObj, configMapping, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullStringAsEmpty);
    }

    /**
     * listToJson将java对象toJSON
     * @param list
     *            : java对象集合
     * @return 符合JSON格式的String字符串
     */
    public static <T> String listToJson(List<T> list) {
        return listToJson(list, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * listToJson将java对象toJSON
     * @param javaObj
     *            : java对象
     * @param dateFormat ：String类型模版的date属性输出格式
     * @return 符合JSON格式的String字符串
     */
    public static String listToJson(Object javaObj, String dateFormat) {
        // Produces the same output as objectToJson; the parameter is Object, so any value, not
        // only a list, is accepted.
        SerializeConfig configMapping = configMapping(dateFormat);
        return JSON.toJSONString(javaObj, configMapping, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullStringAsEmpty);
    }

    /**
     * jsonToMap将JSON字符串集合转换成Map
     * @param jsonString: 符合JSON格式的String字符串
     * @return Map<String, Object> 集合
     */
    public static Map<String, Object> jsonToMap(String jsonString) {
        // A null or empty string gives a new empty mutable map and never reaches the parser.
        if (null == jsonString || "".equals(jsonString)) {
            return new HashMap<>();
        }
        // parseObject yields a JSONObject, which the private overload below copies into plain
        // HashMaps.
        JSONObject json = JSON.parseObject(jsonString);
        return DatatsJsonUtil.jsonToMap(json);
    }

    /**
     * jsonToMap将JSON字符串集合转换成Map,Object强转换成String
     * @param jsonString: 符合JSON格式的String字符串
     * @return Map<String, String> 集合
     */
    public static Map<String, String> jsonToMapString(String jsonString) {
        if (null == jsonString || "".equals(jsonString)) {
            return new HashMap<>();
        }
        Map<String, String> result = new HashMap<>();
        Map<String, Object> maps = jsonToMap(jsonString);
        if (!maps.isEmpty()) {
            for (Map.Entry<String, Object> item : maps.entrySet()) {
                // String.valueOf turns a null value into the text "null" and a nested map into its
                // toString form, so {"a":{"b":1}} gives "a" mapped to "{b=1}", not JSON.
                result.put(item.getKey(), String.valueOf(item.getValue()));
            }
        }
        return result;
    }

    /**
     * jsonToMap
     * @param obj
     * @return
     */
    public static Map<String, Object> jsonToMap(Object obj) {
        // The round trip through objectToJson applies the same date pattern and null handling; a
        // record with a null ywid yields key ywid with value "" because null strings are written
        // empty.
        return DatatsJsonUtil.jsonToMap(objectToJson(obj));
    }

    /**
     * jsonToMap内部解析返回结果
     * @param json
     * @return Map<String, Object> 集合
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> columnValMap = new HashMap<>();
        Set<String> jsonKeys = json.keySet();
        for (String key : jsonKeys) {
            Object JsonValObj = json.get(key);
            // Only nested objects are converted; a JSONArray is stored as is, so objects inside
            // arrays remain JSONObject.
            if (JsonValObj instanceof JSONObject) {
                columnValMap.put(key, jsonToMap((JSONObject) JsonValObj));
            }
            else {
                columnValMap.put(key, JsonValObj);
            }
        }
        return columnValMap;
    }

    /** 
     * 设置SerializeConfig对date属性进行格式化.
     * @param format 
     *            ：自定义时间格式化参数
     * @return
     */
    private static SerializeConfig configMapping(String format) {
        SerializeConfig mapping = new SerializeConfig();
        if (null != format && !"".equals(format)) {
            // 使用自定义的format格式化date，否则不做日期格式映射
            mapping.put(Date.class, new SimpleDateFormatSerializer(format));
            // Each Date type gets its own entry so that values of all three types are written with
            // the same pattern.
            mapping.put(java.sql.Date.class, new SimpleDateFormatSerializer(format));
            mapping.put(Timestamp.class, new SimpleDateFormatSerializer(format));
        }
        return mapping;
    }

}
