/*
 * Robolectric tests of the sales-analysis and customer screens, and of the custom date-range sheet
 * they share. assertFigures posts the filter JSON a screen should have sent to the live statistics
 * endpoint with the logged-in user's token, and requires the shown order count and sales count to
 * equal the server's, so it must run only after the screen shows figures for that filter. The date
 * tests take today from the device clock, so expected labels and wheel swipes shift with the day
 * the tests run. List sizes are polled with until because the lists load asynchronously.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bolaa.niujia.backend.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syrazo.niujia.manager.UserInfoManager;
import com.syrazo.niujia.ui.goods.GoodsDetailActivity;
import com.syrazo.niujia.ui.order.OrderDetailActivity;
import com.syrazo.niujia.ui.store.ClientDetailActivity;
import com.syrazo.niujia.ui.store.ClientManagerActivity;
import com.syrazo.niujia.ui.store.SalesDetailActivity;

import org.junit.Test;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** J31 sales analysis, J32 customers, and the custom date range they share. */
public class SalesTest extends AppTest {

    @Test
    public void salesFiguresFollowPeriodAndKeywordAndRowsOpenTheirDetails() throws Exception {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("layout_22");
        assertScreen(SalesDetailActivity.class);
        // Opened from the home entry, the month period is selected from the start.
        assertTrue(screen.find("tv_month", 1, true).isSelected());
        // The default figures must be the server's for a month scope.
        assertFigures("{\"timeScope\":\"Month\"}");
        // The month count is kept so the keyword search can be shown to change it.
        String monthOrders = text("tv_orderCount");

        screen.click("tv_total");
        screen.type("edit_query", "奶粉");
        screen.click("tv_search");
        // Choosing the total tab and a keyword makes the request scope All with goodsName set to
        // that keyword.
        assertFigures("{\"timeScope\":\"All\",\"goodsName\":\"奶粉\"}");
        assertNotEquals(monthOrders, text("tv_orderCount"));
        assertTrue(text("tv_name").contains("奶粉"));
        screen.click("tv_name");
        assertScreen(GoodsDetailActivity.class);
        screen.back();

        screen.click("tv_order");
        // The row's order code loses its label prefix so it can be compared with the bare number
        // on the detail screen.
        String code = text("tv_orderCode").substring("订单编号：".length());
        screen.click("tv_orderCode");
        assertScreen(OrderDetailActivity.class);
        assertEquals(code, text("tv_orderSn"));

        // All orders: pulled up, the list loads its next page.
        screen.back();
        // Clearing the keyword reloads the order list, whose first page holds 20 rows; the pull-up
        // swipe must then append a further page.
        screen.type("edit_query", "");
        assertTrue(until(() -> rows("recyclerView") == 20));
        screen.swipe("smartRefreshLayout");
        assertTrue(until(() -> rows("recyclerView") > 20));
    }

    @Test
    public void aCustomRangeNeedsBothDatesAndACancelKeepsThePeriod() throws Exception {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_mine");
        screen.click("tv_sales");
        // Opened from the mine tab, the total period is selected instead of the month.
        assertTrue(screen.find("tv_total", 1, true).isSelected());
        String totalOrders = text("tv_orderCount");

        screen.click("tv_filter");
        // Confirming with no dates asks for the start first, and with only the start, for the end.
        screen.click("tv_confirm");
        assertEquals("请选择开始时间", toast());
        screen.click("tv_startTime");
        screen.click("tv_confirm");
        assertEquals("请选择结束时间", toast());
        screen.click("iv_close");
        assertTrue(screen.find("tv_total", 1, true).isSelected());
        // Closing the sheet without confirming keeps the total period selected and leaves the
        // filter unselected.
        assertFalse(screen.find("tv_filter", 1, true).isSelected());

        // The wheels open on today: today to today.
        screen.click("tv_filter");
        screen.click("tv_startTime");
        screen.click("tv_endTime");
        screen.click("tv_confirm");
        // The label drops the first two year digits and turns dashes into dots, so the yyyy-MM-dd
        // form becomes yy.MM.dd.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date());
        String label = today.substring(2).replace("-", ".");
        assertEquals(label + " - " + label, text("tv_date"));
        assertTrue(screen.find("tv_filter", 1, true).isSelected());
        // A custom range sends startDate and endDate instead of timeScope.
        assertFigures("{\"startDate\":\"" + today + "\",\"endDate\":\"" + today + "\"}");
        assertNotEquals(totalOrders, text("tv_orderCount"));
    }

    @Test
    public void eachDateKeepsItsDayWithinItsMonth() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_mine");
        screen.click("tv_sales");
        screen.click("tv_filter");
        Calendar today = Calendar.getInstance();
        String year = String.valueOf(today.get(Calendar.YEAR));
        // the start: January 31st
        screen.click("tv_startTime");
        // Calendar.MONTH counts from 0, so swiping back by it brings the month wheel from the
        // current month to January.
        screen.swipe("recyclerView2", -today.get(Calendar.MONTH));
        // Swiping forward by 31 minus today's day moves the day wheel from today to the 31st; from
        // the 12th that is 19 steps.
        screen.swipe("recyclerView3", 31 - today.get(Calendar.DATE));
        assertEquals(year + "-01-31", text("tv_startTime"));
        // the end: the 31st of January turned to April is April's last day
        screen.click("tv_endTime");
        screen.swipe("recyclerView2", -today.get(Calendar.MONTH));
        screen.swipe("recyclerView3", 31 - today.get(Calendar.DATE));
        // Three steps on from January reach April, which has no 31st, so the day falls to its last
        // day, the 30th.
        screen.swipe("recyclerView2", 3);
        assertEquals(year + "-04-30", text("tv_endTime"));
        // back at the start, its day wheel has the 31st again and keeps it
        screen.click("tv_startTime");
        // Returning to the start must not clamp its day to the end's month: it stays the 31st.
        screen.click("tv_confirm");
        assertEquals(year.substring(2) + ".01.31 - " + year.substring(2) + ".04.30", text("tv_date"));
    }

    @Test
    public void membersFilterByKeywordAndPeriodAndTheDetailCallsThem() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_mine");
        screen.click("tv_vip");
        assertScreen(ClientManagerActivity.class);
        screen.type("edit_query", "妈妈");
        screen.click("tv_search");
        // The keyword gives 4 members; each shown name is then checked to hold the keyword.
        assertTrue(until(() -> rows("recyclerView") == 4));
        // find counts from 1 and returns null past the last shown tv_name, which ends the loop.
        for (int i = 1; screen.find("tv_name", i, true) != null; i++) {
            assertTrue(text("tv_name", i).contains("妈妈"));
        }
        screen.click("tv_today");
        // The today period narrows the same keyword to one member.
        assertTrue(until(() -> rows("recyclerView") == 1));
        assertEquals("小雨妈妈", text("tv_name"));

        // A member with old purchases: the goods table and the call button.
        screen.click("tv_total");
        screen.type("edit_query", "安安爸爸");
        screen.click("tv_search");
        // The first name is polled because the list reloads after the search and briefly still
        // shows the old rows.
        assertTrue(until(() -> text("tv_name", 1).equals("安安爸爸")));
        screen.click("tv_name");
        assertScreen(ClientDetailActivity.class);
        assertTrue(until(() -> rows("recyclerViewInfo") > 0));
        // With purchases, the goods table has rows and no empty view is shown.
        assertNull(screen.find("tv_empty", 1, true));
        // The first tap shows the number; a second tv_call tap sends the dial intent, read as the
        // newest entry of screen.outside.
        screen.click("tv_call");
        assertEquals("15912341407", text("tv_phone"));
        screen.click("tv_call");
        assertEquals("tel:15912341407", screen.outside.get(screen.outside.size() - 1).getDataString());

        // A member without a phone number.
        screen.back();
        // Two backs return from the call prompt and the detail to the member list.
        screen.back();
        screen.type("edit_query", "可可");
        screen.click("tv_search");
        assertTrue(until(() -> text("tv_name", 1).equals("可可")));
        screen.click("tv_name");
        screen.click("tv_call");
        assertEquals("没有Ta的联系电话噢~", toast());
        // Without a phone number only a toast appears, with no dialog.
        assertNull(screen.dialog());
    }

    /** The totals shown are what the server computes for these filters. */
    private void assertFigures(String filters) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("niujia.host")
                + "njyx-order/memberDataOrder/saleDataStatisticsPlus").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", UserInfoManager.INSTANCE.getUser().getToken());
        c.getOutputStream().write(filters.getBytes(StandardCharsets.UTF_8));
        JsonObject data;
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, JsonObject.class).getAsJsonObject("data");
        }
        assertEquals(data.get("orderCount").getAsString(), text("tv_orderCount"));
        assertEquals(data.get("saleNumber").getAsString(), text("tv_salesCount"));
    }
}
