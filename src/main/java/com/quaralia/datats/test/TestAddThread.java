/*
 * Sends the same batch of three records, under a fixed source and name, to a local service from
 * several threads at once. main decides the thread count and starts the threads; run builds the
 * batch and calls pushData, printing the reply. Each thread builds its own SDK object and list, so
 * nothing created here is shared, and replies can print in any order.
 */
package com.quaralia.datats.test;

import com.quaralia.datats.restful.sdk.EpointDatatsSdk;
import com.quaralia.datats.sdk.domain.DataStatus;
import com.quaralia.datats.sdk.domain.EpointDataInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestAddThread implements Runnable {

    /**
     * Starts as many threads as the first argument says, one when there is none.
     */
    public static void main(String[] args) {
        // A non-numeric argument makes parseInt throw before any thread starts; zero or a negative
        // count starts none.
        int threads = args.length > 0 ? Integer.parseInt(args[0]) : 1;
        for (int i = 0; i < threads; i++) {
            new Thread(new TestAddThread()).start();
        }
    }

    @Override
    public void run() {
        String url = "http://localhost:8080/datats";

        EpointDatatsSdk epointDatatsSdk = new EpointDatatsSdk();

        String processinstancesource = "FN-2011171538";
        String name = "FN-2011171538-1";

        List<EpointDataInfo> epointDataInfoList = new ArrayList<EpointDataInfo>();
        for (int i = 0; i < 3; i++) {
            EpointDataInfo epointDataInfo = new EpointDataInfo();
            // Ids come from the loop index, giving 1230, 1231 and 1232; every other field is the
            // same in all three records.
            epointDataInfo.setYwid("123" + i);
            epointDataInfo.setDatasource("测试来源");
            epointDataInfo.setTablename("uk_chat_message");
            epointDataInfo.setTablecontent("{ \"id\": \"01\", \"name\": \"Tomcat\" }");
            epointDataInfo.setInfodate(new Date());
            epointDataInfo.setOperatedescribe("数据交换");
            epointDataInfo.setTaskguid("123");
            epointDataInfo.setErrormsg("嘿嘿额哈哈哈");
            epointDataInfo.setLevel(DataStatus.SERIOUS_ERROR.getValue());
            epointDataInfoList.add(epointDataInfo);
        }

        String msg = epointDatatsSdk.pushData(url, processinstancesource, name, epointDataInfoList);
        System.out.println(msg);
    }
}
