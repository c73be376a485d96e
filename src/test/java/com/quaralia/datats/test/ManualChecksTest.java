/*
 * Runs the manual checks against a DatatsStubServer on the fixed port 8080, which must be free.
 * After TestAddThread runs, flow FN-2011171538 must hold three records. Test.main must then print
 * a reply containing step FN-2011171538-1. System.out is swapped for a UTF-8 buffer to capture
 * that output and restored in finally before the server stops.
 */
package com.quaralia.datats.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import com.alibaba.fastjson.JSON;
import com.quaralia.datats.restful.sdk.EpointDatatsSdk;
import com.quaralia.datats.stub.DatatsStubServer;

public class ManualChecksTest {

    @org.junit.Test
    public void addThreadPushesAndTestPrintsTheStep() throws Exception {
        DatatsStubServer stub = new DatatsStubServer(8080, new File("target/stub-uploads"));
        PrintStream out = System.out;
        try {
            new TestAddThread().run();
            String changes = new EpointDatatsSdk().getDataChanges("http://localhost:8080/datats", "FN-2011171538", "");
            assertEquals(3, JSON.parseObject(changes).getJSONArray("data").size());

            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            com.quaralia.datats.test.Test.main(new String[0]);
            assertTrue(printed.toString("UTF-8").contains("\"stepGuid\":\"FN-2011171538-1\""));
        }
        finally {
            System.setOut(out);
            stub.stop();
        }
    }
}
