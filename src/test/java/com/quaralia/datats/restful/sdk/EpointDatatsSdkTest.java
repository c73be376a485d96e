/*
 * Tests EpointDatatsSdk against a DatatsStubServer. Two tests check the messages for an empty
 * address and for a port where nothing listens. The third pushes three records under two steps of
 * flow FN-2011171538 and checks that each query returns exactly the expected rows in push order.
 * The server keeps records in memory per instance, so that test sees only what it pushed itself.
 */
package com.quaralia.datats.restful.sdk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quaralia.datats.sdk.domain.EpointDataInfo;
import com.quaralia.datats.stub.DatatsStubServer;

public class EpointDatatsSdkTest {

    private final EpointDatatsSdk sdk = new EpointDatatsSdk();

    @Test
    public void emptyAddressIsRefused() {
        assertEquals("接口服务地址不能为空", sdk.getDatatsStepList("", "FN-2011171538"));
    }

    @Test
    public void closedPortGivesConnectionMessage() throws Exception {
        int port;
        // Port 0 binds a free port, and closing the socket at once leaves a port with nothing
        // listening, so the SDK's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals("服务器连接异常，请检查配置", sdk.getDataChanges("http://localhost:" + port + "/datats", "", ""));
    }

    @Test
    public void pushedRecordsAreFoundByEachQuery() throws Exception {
        // The server reads stubs/flows.json relative to the working directory, which must define
        // flow FN-2011171538 with exactly the steps -1 and -2 for the pushes and the last two
        // assertions to hold.
        DatatsStubServer stub = new DatatsStubServer(0, new File("target/stub-uploads"));
        try {
            String url = "http://localhost:" + stub.getPort() + "/datats";
            String flow = "FN-2011171538";
            assertEquals("200", JSON.parseObject(sdk.pushData(url, flow, flow + "-1",
                    Arrays.asList(record("1", "OU-1", "t_a"), record("3", "OU-2", "t_a")))).getString("code"));
            sdk.pushData(url, flow, flow + "-2", Arrays.asList(record("2", "OU-1", "t_b")));

            // OU-1 has the distinct tables t_a and t_b in first-push order; with 1 and 1 the
            // server takes start 1 and end min(1 + 1, 2) = 2, so total is 2 and the page holds
            // only t_b.
            String tables = sdk.getOuTableList(url, "OU-1", 1, 1);
            assertEquals(2, JSON.parseObject(tables).getIntValue("total"));
            assertEquals(Arrays.asList("t_b"), values(tables, "tablename"));
            assertEquals(Arrays.asList("2"), values(sdk.getDataChanges(url, flow, "2"), "ywid"));
            // An empty ywid filter matches every record, so both records of step -1 come back, 1
            // before 3.
            assertEquals(Arrays.asList("1", "3"), values(sdk.getStepHistorys(url, flow, flow + "-1", ""), "ywid"));
            assertEquals(Arrays.asList("1"), values(sdk.getGovernDetail(url, "OU-1", "t_a"), "ywid"));
            assertEquals(Arrays.asList("3"), values(sdk.getDataUseDetail(url, flow, flow + "-1", "OU-2"), "ywid"));
            assertEquals(Arrays.asList(flow), values(sdk.getDatatsFlowList(url, "", "交换", 0, 10), "flowGuid"));
            assertEquals(Arrays.asList(flow + "-1", flow + "-2"), values(sdk.getDatatsStepList(url, flow), "stepGuid"));
        }
        finally {
            stub.stop();
        }
    }

    private static EpointDataInfo record(String ywid, String ouguid, String tablename) {
        EpointDataInfo info = new EpointDataInfo();
        info.setYwid(ywid);
        info.setOuguid(ouguid);
        info.setTablename(tablename);
        return info;
    }

    /**
     * Collects the given key from each object of the reply's data array in order; a reply without
     * data gives a null array and a NullPointerException on size().
     */
    private static List<String> values(String reply, String key) {
        JSONArray data = JSON.parseObject(reply).getJSONArray("data");
        List<String> values = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            values.add(data.getJSONObject(i).getString(key));
        }
        return values;
    }
}
