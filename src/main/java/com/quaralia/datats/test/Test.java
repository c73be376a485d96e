/*
 * Fetches, through the SDK, the step list for one fixed process-instance source from a local
 * service and prints the returned text.
 */
package com.quaralia.datats.test;

import com.quaralia.datats.restful.sdk.EpointDatatsSdk;

public class Test {
    public static void main(String[] args) {
        String url = "http://localhost:8080/datats";
        String msg = "";

        EpointDatatsSdk epointDatatsSdk = new EpointDatatsSdk();

        msg = epointDatatsSdk.getDatatsStepList(url, "FN-2011171538");

        System.out.println(msg);
    }
}
