/*
 * Wraps the data governance platform's REST calls. Each public method rejects an empty base
 * address, puts its arguments into a HashMap under fixed key names, appends a fixed relative path
 * to the address and posts the map through DatatsOkHttpClientUtil.requestJsonPost. Every path
 * returns a String: the reply text as is, or one of two fixed Chinese messages, one when no
 * address is given and one when the reply is empty. Callers must tell those messages from server
 * replies by their content. Only pushData converts a list first, so its data entry holds JSON text
 * rather than a list. The class has no fields, so one instance can serve any number of calls.
 */
package com.quaralia.datats.restful.sdk;

import com.quaralia.datats.sdk.domain.EpointDataInfo;
import com.quaralia.datats.sdk.util.DatatsJsonUtil;
import com.quaralia.datats.sdk.util.DatatsOkHttpClientUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据同步接口服务工具类
 */
public class EpointDatatsSdk {

    /**
     * 推送数据到数据协同治理平台
     * 
     * @param restIpConfig
     *            接口服务地址
     * @param flowGuid
     *            任务ID
     * @param stepGuid
     *            环节ID
     * @param dataList
     *            要推送的信息
     */
    public String pushData(String restIpConfig, String flowGuid, String stepGuid, List<EpointDataInfo> dataList) {
        String result = "";
        // Only null or zero length is rejected here; a whitespace-only address passes and is
        // joined with the path as usual.
        if (isNullOrEmpty(restIpConfig)) {
            return "接口服务地址不能为空";
        }
        // Joined after the base address below with exactly one slash, so bases "x/app" and
        // "x/app/" both give "x/app/rest/epointdatatspushrest/pushData".
        String interfaceUrl = "rest/epointdatatspushrest/pushData";
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("flowGuid", flowGuid);
        requestMap.put("stepGuid", stepGuid);
        // The records are serialized here with dates as yyyy-MM-dd HH:mm:ss and null keys kept, so
        // the map's data entry is a String of JSON text, not a list.
        requestMap.put("data", DatatsJsonUtil.listToJson(dataList));

        // Adding the slash only when it is missing avoids a double slash when the caller already
        // supplied one.
        if (!restIpConfig.endsWith("/")) {
            restIpConfig += "/";
        }
        String url = restIpConfig + interfaceUrl;
        // The calling thread blocks here; what comes back on HTTP or network failure is decided in
        // DatatsOkHttpClientUtil, and only a null or empty value is treated as a failure below.
        result = DatatsOkHttpClientUtil.requestJsonPost(url, requestMap);
        // An empty reply body and a failed connection cannot be told apart here, so both yield the
        // same message.
        if (isNullOrEmpty(result)) {
            result = "服务器连接异常，请检查配置";
        }
        return result;
    }

    /**
     * 接口一：获取数据资源目录清单
     * 
     * @param restIpConfig
     *            接口服务地址
     * @param ouGuid
     *            责任单位ouguid
     * @param startIndex
     *            分页起始位置
     * @param pageSize
     *            分页每页数量
     */
    public String getOuTableList(String restIpConfig, String ouGuid, int startIndex,
                                 int pageSize) {
        String result = "";
        if (isNullOrEmpty(restIpConfig)) {
            return "接口服务地址不能为空";
        }
        // Same address handling as pushData: base, one slash, then this path.
        String interfaceUrl = "rest/epointdatatsesrest/getOuTableList";
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("ouGuid", ouGuid);
        // startIndex and pageSize are boxed to Integer and sent without range checks, so zero or
        // negative values reach the server as given.
        requestMap.put("startIndex", startIndex);
        requestMap.put("pageSize", pageSize);
        if (!restIpConfig.endsWith("/")) {
            restIpConfig += "/";
        }
        String url = restIpConfig + interfaceUrl;
        result = DatatsOkHttpClientUtil.requestJsonPost(url, requestMap);
        if (isNullOrEmpty(result)) {
            result = "服务器连接异常，请检查配置";
        }
        return result;
    }

    /**
     * 接口二：获取数据资源变更清单
     * 
     * @param restIpConfig
     *            接口服务地址
     * @param flowguid
     *            任务流程guid
     * @param ywid
     *            业务ID
     */
    public String getDataChanges(String restIpConfig, String flowguid, String ywid) {
        String result = "";
        if (isNullOrEmpty(restIpConfig)) {
            return "接口服务地址不能为空";
        }
        String interfaceUrl = "rest/epointdatatsesrest/getDataChanges";
        Map<String, Object> requestMap = new HashMap<>();
        // Key names differ in case between endpoints (flowguid here, flowGuid in pushData and
        // interfaces six and seven), so copy them exactly per method when editing.
        requestMap.put("flowguid", flowguid);
        requestMap.put("ywid", ywid);
        if (!restIpConfig.endsWith("/")) {
            restIpConfig += "/";
        }
        String url = restIpConfig + interfaceUrl;
        result = DatatsOkHttpClientUtil.requestJsonPost(url, requestMap);
        if (isNullOrEmpty(result)) {
            result = "服务器连接异常，请检查配置";
        }
        return result;
    }

    /**
     * 接口三：获取数据治理过程清单
     * 
     * @param restIpConfig
     *            接口服务地址
     * @param flowguid
     *            任务流程guid
     * @param stepguid
     *            环节guid
     * @param ywid
     *            业务ID
     */
    public String getStepHistorys(String restIpConfig, String flowguid, String stepguid, String ywid) {
        String result = "";
        if (isNullOrEmpty(restIpConfig)) {
            return "接口服务地址不能为空";
        }
        // Same request pattern as the methods above; only the path and the three keys differ.
        String interfaceUrl = "rest/epointdatatsesrest/getStepHistorys";
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("flowguid", flowguid);
        requestMap.put("stepguid", stepguid);
        requestMap.put("ywid", ywid);
        if (!restIpConfig.endsWith("/")) {
            restIpConfig += "/";
        }
        String url = restIpConfig + interfaceUrl;
        result = DatatsOkHttpClientUtil.requestJsonPost(url, requestMap);
        if (isNullOrEmpty(result)) {
            result = "服务器连接异常，请检查配置";
        }
        return result;
    }

    /**
     * 接口四：获取数据治理详细信息
     * 
     * @param restIpConfig
     *            接口服务地址
     * @param ouguid
     *            单位guid
     * @param tablename
     *            表名称
     */
    public String getGovernDetail(String restIpConfig, String ouguid, String tablename) {
        String result = "";
        if (isNullOrEmpty(restIpConfig)) {
            return "接口服务地址不能为空";
        }
        // Two keys only; a null ouguid or tablename is still put into the map, since HashMap
        // accepts null values.
        String interfaceUrl = "rest/epointdatatsesrest/getGovernDetail";
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("ouguid", ouguid);
        requestMap.put("tablename", tablename);
        if (!restIpConfig.endsWith("/")) {
            restIpConfig += "/";
        }
        String url = restIpConfig + interfaceUrl;
        result = DatatsOkHttpClientUtil.requestJsonPost(url, requestMap);
        if (isNullOrEmpty(result)) {
            result = "服务器连接异常，请检查配置";
        }
        return result;
    }

    /**
     * 接口五：获取数据使用过程详细信息
     * 
     * @param restIpConfig
     *            接口服务地址
     * @param flowguid
     *            流程guid
     * @param stepguid
     *            环节guid
     * @param ouguid
     *            单位guid
     */
    public String getDataUseDetail(String restIpConfig, String flowguid, String stepguid, String ouguid) {
        String result = "";
        if (isNullOrEmpty(restIpConfig)) {
            return "接口服务地址不能为空";
        }
        // Same pattern; flowguid, stepguid and ouguid use lower-case keys.
        String interfaceUrl = "rest/epointdatatsesrest/getDataUseDetail";
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("flowguid", flowguid);
        requestMap.put("stepguid", stepguid);
        requestMap.put("ouguid", ouguid);
        if (!restIpConfig.endsWith("/")) {
            restIpConfig += "/";
        }
        String url = restIpConfig + interfaceUrl;
        result = DatatsOkHttpClientUtil.requestJsonPost(url, requestMap);
        if (isNullOrEmpty(result)) {
            result = "服务器连接异常，请检查配置";
        }
        return result;
    }

    /**
     * 接口六 获取当前用户有权限的数据协同任务流程
     * @param restIpConfig
     * @param flowGuid
     * @param flowName
     * @param startIndex
     * @param pageSize
     */
    public String getDatatsFlowList(String restIpConfig, String flowGuid, String flowName, int startIndex,
                                 int pageSize) {
        String result = "";
        if (isNullOrEmpty(restIpConfig)) {
            return "接口服务地址不能为空";
        }
        String interfaceUrl = "rest/epointdatatsesrest/getDatatsFlowList";
        Map<String, Object> requestMap = new HashMap<>();
        // flowGuid and flowName may be null; how null map values are sent is left to the JSON post
        // helper.
        requestMap.put("flowGuid", flowGuid);
        requestMap.put("flowName", flowName);
        requestMap.put("startIndex", startIndex);
        requestMap.put("pageSize", pageSize);
        if (!restIpConfig.endsWith("/")) {
            restIpConfig += "/";
        }
        String url = restIpConfig + interfaceUrl;
        result = DatatsOkHttpClientUtil.requestJsonPost(url, requestMap);
        if (isNullOrEmpty(result)) {
            result = "服务器连接异常，请检查配置";
        }
        return result;
    }
    /**
     * 接口七 获取数据协同任务流程环节
     * @param restIpConfig
     * @param flowGuid
     */
    public String getDatatsStepList(String restIpConfig, String flowGuid) {
        String result = "";
        if (isNullOrEmpty(restIpConfig)) {
            return "接口服务地址不能为空";
        }
        String interfaceUrl = "rest/epointdatatsesrest/getDatatsStepList";
        Map<String, Object> requestMap = new HashMap<>();
        // Only one key is sent; the address checks and error message match the other methods.
        requestMap.put("flowGuid", flowGuid);
        if (!restIpConfig.endsWith("/")) {
            restIpConfig += "/";
        }
        String url = restIpConfig + interfaceUrl;
        result = DatatsOkHttpClientUtil.requestJsonPost(url, requestMap);
        if (isNullOrEmpty(result)) {
            result = "服务器连接异常，请检查配置";
        }
        return result;
    }
    //判断是否为空
    private boolean isNullOrEmpty(Object obj) {
        // Callers here pass only String addresses and replies, so the CharSequence branch decides
        // every current use; the other branches make this a general emptiness test.
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        // A collection is empty when it has no elements or when every element is null or itself
        // empty, checked recursively; for example [null, ""] is empty but [null, "a"] is not.
        if (obj instanceof Collection) {
            Collection object = (Collection) obj;
            if (object.isEmpty()) {
                return true;
            }
            boolean empty = true;
            for (Object o : object) {
                if (null != o) {
                    if (!isNullOrEmpty(o)) {
                        empty = false;
                        break;
                    }
                }
            }
            return empty;
        }
        // Maps are checked only for size, so a map holding only null values still counts as
        // present.
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        // Object arrays follow the collection rule; primitive arrays such as int[] are not
        // Object[] and fall through to false.
        if (obj instanceof Object[]) {
            Object[] object = (Object[]) obj;
            if (object.length == 0) {
                return true;
            }
            boolean empty = true;
            for (int i = 0; i < object.length; i++) {
                if (!isNullOrEmpty(object[i])) {
                    if (null != object[i]) {
                        empty = false;
                        break;
                    }
                }
            }
            return empty;
        }
        // Any other non-null value, such as a number or a primitive array, counts as present.
        return false;
    }
}
