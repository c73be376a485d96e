package com.quaralia.datats.restful.sdk;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class EpointDatatsSdkTest {

    private final EpointDatatsSdk sdk = new EpointDatatsSdk();

    @Test
    public void emptyAddressIsRefused() {
        assertEquals("接口服务地址不能为空", sdk.getDatatsStepList("", "FN-2011171538"));
    }

    @Test
    public void closedPortGivesConnectionMessage() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals("服务器连接异常，请检查配置", sdk.getDataChanges("http://localhost:" + port + "/datats", "", ""));
    }
}
