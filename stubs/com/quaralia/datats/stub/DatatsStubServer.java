package com.quaralia.datats.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the data collaboration and governance platform's REST service, for tests and manual
 * checks: it keeps pushed records and uploaded file parts in memory, reads the configured flows from
 * stubs/flows.json, and answers each query from those. Listens on localhost under /datats.
 */
public class DatatsStubServer {

    /** Address for DatatsSliceUploadUtil.saveBlocks, under the base address. */
    public static final String UPLOAD_PATH = "rest/epointdatatsuploadrest/saveBlocks";

    private final HttpServer server;

    private final File uploadDir;

    private final JSONArray flows;

    private final List<JSONObject> records = new ArrayList<>();

    // parts of each file by its MD5, in part order
    private final Map<String, TreeMap<Integer, byte[]>> fileParts = new HashMap<>();

    public DatatsStubServer(int port, File uploadDir) throws IOException {
        this.uploadDir = uploadDir;
        this.flows = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs", "flows.json")),
                StandardCharsets.UTF_8));
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/datats/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/datats/".length());
        JSONObject reply;
        try {
            if (UPLOAD_PATH.equals(path)) {
                reply = saveBlock(exchange);
            }
            else if (path.startsWith("rest/epointdatatspushrest/") || path.startsWith("rest/epointdatatsesrest/")) {
                String body = Streams.asString(exchange.getRequestBody(), "UTF-8");
                JSONObject request = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
                reply = answer(path.substring(path.lastIndexOf('/') + 1), request);
            }
            else {
                reply = null;
            }
        }
        catch (Exception e) {
            reply = result("400", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply == null ? new byte[0] : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String call, JSONObject request) {
        switch (call) {
            case "pushData":
                return pushData(request);
            case "getOuTableList":
                LinkedHashSet<JSONObject> tables = new LinkedHashSet<>();
                for (JSONObject record : matching(request, "ouGuid", "ouguid")) {
                    JSONObject table = new JSONObject();
                    for (String key : new String[] { "ouguid", "ouname", "tablename", "datasource" }) {
                        table.put(key, record.get(key));
                    }
                    tables.add(table);
                }
                return page(request, new ArrayList<>(tables));
            case "getDataChanges":
                return data(matching(request, "flowguid", "flowguid", "ywid", "ywid"));
            case "getStepHistorys":
                return data(matching(request, "flowguid", "flowguid", "stepguid", "stepguid", "ywid", "ywid"));
            case "getGovernDetail":
                return data(matching(request, "ouguid", "ouguid", "tablename", "tablename"));
            case "getDataUseDetail":
                return data(matching(request, "flowguid", "flowguid", "stepguid", "stepguid", "ouguid", "ouguid"));
            case "getDatatsFlowList":
                List<Object> found = new ArrayList<>();
                for (JSONObject flow : flowsOf(request.getString("flowGuid"))) {
                    String name = request.getString("flowName");
                    if (isEmpty(name) || flow.getString("flowName").contains(name)) {
                        found.add(flow);
                    }
                }
                return page(request, found);
            case "getDatatsStepList":
                List<Object> steps = new ArrayList<>();
                for (JSONObject flow : flowsOf(request.getString("flowGuid"))) {
                    steps.addAll(flow.getJSONArray("steps"));
                }
                return data(steps);
            default:
                return null;
        }
    }

    private JSONObject pushData(JSONObject request) {
        String flowGuid = request.getString("flowGuid");
        String stepGuid = request.getString("stepGuid");
        boolean stepFound = false;
        for (JSONObject flow : flowsOf(flowGuid)) {
            for (int i = 0; i < flow.getJSONArray("steps").size(); i++) {
                stepFound |= flow.getJSONArray("steps").getJSONObject(i).getString("stepGuid").equals(stepGuid);
            }
        }
        if (isEmpty(flowGuid) || !stepFound) {
            return result("400", "任务或环节不存在");
        }
        JSONArray data = JSON.parseArray(request.getString("data"));
        if (data == null) {
            return result("400", "data不是数组");
        }
        for (int i = 0; i < data.size(); i++) {
            JSONObject record = data.getJSONObject(i);
            record.put("flowguid", flowGuid);
            record.put("stepguid", stepGuid);
            records.add(record);
        }
        return result("200", "true");
    }

    private JSONObject saveBlock(final HttpExchange exchange) throws Exception {
        Map<String, String> fields = new HashMap<>();
        byte[] part = null;
        FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                String length = exchange.getRequestHeaders().getFirst("Content-Length");
                return length == null ? -1 : Integer.parseInt(length);
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
        while (items.hasNext()) {
            FileItemStream item = items.next();
            if (item.isFormField()) {
                fields.put(item.getFieldName(), Streams.asString(item.openStream(), "UTF-8"));
            }
            else if ("dxpUploadFile".equals(item.getFieldName())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Streams.copy(item.openStream(), bytes, true);
                part = bytes.toByteArray();
            }
        }
        String fileMD5 = fields.get("fileMD5");
        if (part == null || isEmpty(fileMD5)) {
            return result("400", "缺少文件片");
        }
        TreeMap<Integer, byte[]> parts = fileParts.computeIfAbsent(fileMD5, key -> new TreeMap<>());
        parts.put(Integer.valueOf(fields.get("fileBlockSqNo")), part);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] bytes : parts.values()) {
            joined.write(bytes);
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toByteArray());
        if (String.format("%032x", new BigInteger(1, digest)).equalsIgnoreCase(fileMD5)) {
            uploadDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(uploadDir, fields.get("fileName")))) {
                joined.writeTo(out);
            }
        }
        return result("200", "true");
    }

    // records whose values equal the request's, given as pairs of request key and record key
    private List<JSONObject> matching(JSONObject request, String... keys) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records) {
            boolean match = true;
            for (int i = 0; i < keys.length; i += 2) {
                String wanted = request.getString(keys[i]);
                match &= isEmpty(wanted) || wanted.equals(record.getString(keys[i + 1]));
            }
            if (match) {
                found.add(record);
            }
        }
        return found;
    }

    private List<JSONObject> flowsOf(String flowGuid) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < flows.size(); i++) {
            if (isEmpty(flowGuid) || flowGuid.equals(flows.getJSONObject(i).getString("flowGuid"))) {
                found.add(flows.getJSONObject(i));
            }
        }
        return found;
    }

    private JSONObject page(JSONObject request, List<?> rows) {
        int start = Math.min(Math.max(request.getIntValue("startIndex"), 0), rows.size());
        int end = Math.min(start + Math.max(request.getIntValue("pageSize"), 0), rows.size());
        JSONObject reply = data(rows.subList(start, end));
        reply.put("total", rows.size());
        return reply;
    }

    private JSONObject data(List<?> rows) {
        JSONObject reply = result("200", "true");
        reply.put("data", rows);
        return reply;
    }

    private static JSONObject result(String code, String text) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("text", text);
        return reply;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Starts the stand-in; the first argument is the port (8080 when none), the system property
     * datats.stub.uploadDir the folder for uploaded files.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File uploadDir = new File(System.getProperty("datats.stub.uploadDir", "target/stub-uploads"));
        new DatatsStubServer(port, uploadDir);
        System.out.println("datats stand-in listening on http://localhost:" + port + "/datats");
    }
}
