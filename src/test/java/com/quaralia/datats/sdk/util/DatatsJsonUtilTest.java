/*
 * Checks DatatsJsonUtil conversions. An EpointDataInfo list goes to JSON with its date as
 * yyyy-MM-dd HH:mm:ss text and its unset tablename as an empty string, then back to an equal bean.
 * Map parsing turns nested values into strings and empty text into an empty map.
 */
package com.quaralia.datats.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.quaralia.datats.sdk.domain.EpointDataInfo;

public class DatatsJsonUtilTest {

    @Test
    public void listGoesToJsonAndBackWithFormattedDateAndEmptyNullString() throws Exception {
        EpointDataInfo info = new EpointDataInfo();
        info.setYwid("1230");
        // The format has no milliseconds, so the restored Date can equal this one only because the
        // parsed value has none.
        info.setInfodate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-11-17 15:38:01"));
        String json = DatatsJsonUtil.listToJson(Collections.singletonList(info));
        assertTrue(json, json.contains("\"infodate\":\"2020-11-17 15:38:01\""));
        assertTrue(json, json.contains("\"tablename\":\"\""));

        List<EpointDataInfo> back = DatatsJsonUtil.jsonToList(json, EpointDataInfo.class);
        assertEquals(1, back.size());
        assertEquals("1230", back.get(0).getYwid());
        assertEquals(info.getInfodate(), back.get(0).getInfodate());
        assertEquals("", back.get(0).getTablename());
    }

    @Test
    public void jsonToMapReadsNestedObjectsAndEmptyText() {
        Map<String, String> map = DatatsJsonUtil.jsonToMapString("{\"code\":200,\"data\":{\"a\":\"b\"}}");
        assertEquals("200", map.get("code"));
        // The nested object comes back as its Map toString form, {a=b}, not as JSON text.
        assertEquals("{a=b}", map.get("data"));
        assertTrue(DatatsJsonUtil.jsonToMap("").isEmpty());
    }
}
