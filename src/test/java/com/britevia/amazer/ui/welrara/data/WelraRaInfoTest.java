/*
 * Checks how WelraRaInfo picks a SellType from its sale status and the server date, compared with
 * the sale window, with each case parsed from JSON by Gson.
 */
package com.britevia.amazer.ui.welrara.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class WelraRaInfoTest {

    /**
     * A null start leaves sale_start_date out of the JSON, which gives the window with no start in
     * the third case.
     */
    private static SellType sellType(String status, String start, String end, String now) {
        String json = "{\"sale_status\":\"" + status + "\",\"server_date\":\"" + now + "\""
                + (start == null ? "" : ",\"sale_start_date\":\"" + start + "\"")
                + ",\"sale_end_date\":\"" + end + "\"}";
        return new Gson().fromJson(json, WelraRaInfo.class).getSellType();
    }

    @Test
    public void theSaleStateFollowsTheServerClockAgainstTheSaleWindow() {
        String start = "2024-05-01T10:00:00.000Z", end = "2024-05-03T10:00:00.000Z";
        // With status open, a day before the start gives SOON, mid-window gives SELLING and a day
        // after the end gives END; close gives CLOSE even mid-window.
        assertEquals(SellType.SOON, sellType("open", start, end, "2024-04-30T10:00:00.000Z"));
        assertEquals(SellType.SELLING, sellType("open", start, end, "2024-05-02T10:00:00.000Z"));
        assertEquals(SellType.SELLING, sellType("open", null, end, "2024-05-02T10:00:00.000Z"));
        assertEquals(SellType.END, sellType("open", start, end, "2024-05-04T10:00:00.000Z"));
        assertEquals(SellType.CLOSE, sellType("close", start, end, "2024-05-02T10:00:00.000Z"));
    }
}
