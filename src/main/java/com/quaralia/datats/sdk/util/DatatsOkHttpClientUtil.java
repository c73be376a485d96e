/*
 * Posts requests through one shared OkHttpClient and returns the reply body as text.
 * requestJsonPost sends a map as a JSON body built by DatatsJsonUtil. requestMapPostWithFile sends
 * a multipart form in which each byte[] value becomes a file part and each other value a text
 * field. Both go through execute, so a transport error, a malformed address and a non-2xx status
 * all give the same empty string.
 */
package com.quaralia.datats.sdk.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 接口请求工具类
 */
public class DatatsOkHttpClientUtil {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * 以JSON格式提交请求
     * @param url
     *            : 接口地址
     * @param requestMap
     *            : 请求参数
     * @return 接口返回内容，请求失败时为空字符串
     */
    public static String requestJsonPost(String url, Map<String, Object> requestMap) {
        RequestBody body = RequestBody.create(JSON_TYPE, DatatsJsonUtil.objectToJson(requestMap));
        return execute(url, body);
    }

    /**
     * 以表单格式提交请求，byte[]类型的参数作为文件上传
     * @param url
     *            : 接口地址
     * @param map
     *            : 请求参数，fileName为文件名，dxpFileContentType为文件类型
     * @return 接口返回内容，请求失败时为空字符串
     */
    public static String requestMapPostWithFile(String url, Map<String, Object> map) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> item : map.entrySet()) {
            if (item.getValue() instanceof byte[]) {
                // Each byte[] value takes its file name and content type from the fileName and
                // dxpFileContentType entries, which the else branch also sends as ordinary text
                // fields; a missing entry becomes the text "null".
                MediaType mediaType = MediaType.parse(String.valueOf(map.get("dxpFileContentType")));
                builder.addFormDataPart(item.getKey(), String.valueOf(map.get("fileName")),
                        new DatatsSliceUploadUtil().createProgressRequestBody(mediaType, (byte[]) item.getValue(),
                                null));
            }
            else {
                builder.addFormDataPart(item.getKey(), String.valueOf(item.getValue()));
            }
        }
        return execute(url, builder.build());
    }

    /**
     * 发送POST请求，连接失败或返回状态非2xx时返回空字符串
     */
    private static String execute(String url, RequestBody body) {
        try {
            Request request = new Request.Builder().url(url).post(body).build();
            // Closing the response in try-with-resources releases its connection back to the
            // shared client, so the body has to be read inside this block.
            try (Response response = CLIENT.newCall(request).execute()) {
                return response.isSuccessful() ? response.body().string() : "";
            }
        }
        catch (IOException | IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for an address it cannot parse,
            // so a bad url returns an empty string instead of propagating.
            return "";
        }
    }
}
