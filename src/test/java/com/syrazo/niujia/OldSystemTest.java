/*
 * Covers the old-system order centre and money screens of Backend's old store, reached from the
 * mine tab. Rows are read through OrderTest's static texts() and clipboard() helpers. orders()
 * finds the order page of one status among the fragments of the activity on top, and money() casts
 * that activity to the old money screen, so both must be called while that screen is showing. Each
 * test calls recreate() and checks that the restored pages keep their status, shipment or filter.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bolaa.niujia.backend.Backend;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.ui.old.OldMoneyManagerActivity;
import com.syrazo.niujia.ui.old.OldOrderDetailActivity;
import com.syrazo.niujia.ui.old.OldOrderListActivity;
import com.syrazo.niujia.ui.old.OldOrderLogisticsActivity;
import com.syrazo.niujia.widget.dialog.ProtocolDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J33 old-system order centre, J34 old-system money management. */
public class OldSystemTest extends AppTest {

    @Test
    public void j33_aStatusTabListsOnlyItsOrdersAndTheDetailOpensItsParcels() {
        mine(Backend.OLD_USER, Backend.OLD_PWD);
        screen.click("tv_oldOrderCenter");
        assertScreen(OldOrderListActivity.class);
        screen.click("待收货");
        // The page with status 4 belongs to the shipped tab, and both of its orders show that
        // status.
        List<String> shipped = orders("4", "tv_status");
        assertEquals(Arrays.asList("待收货", "待收货"), shipped);
        recreate();  // a turned phone: the restored pages keep their status
        assertEquals(shipped, orders("4", "tv_status"));

        // An order is opened by clicking its row's order-number text.
        screen.click("订单编号：20220810031435");
        assertScreen(OldOrderDetailActivity.class);
        assertEquals("待收货", text("tv_status"));
        assertEquals("运输中", text("tv_logisticsStatus"));
        assertEquals("韵达快递 YD4312000500", text("tv_logisticsName"));
        screen.click("tv_orderSn");
        assertEquals("已复制到剪贴板", toast());
        // Tapping the order number copies it to the clipboard.
        assertEquals("20220810031435", OrderTest.clipboard());
        screen.click("tv_logistics");
        assertScreen(OldOrderLogisticsActivity.class);
        // The parcel page hides its tab layout for this order.
        assertEquals(View.GONE, screen.top().findViewById(com.bolaa.niujia.R.id.tabLayout).getVisibility());
        assertEquals("YD4312000500", text("tv_code"));
        assertEquals("【宁波转运中心】快件已到达，正在派送", text("tv_message"));
        recreate();  // the restored parcel page keeps its shipment
        assertEquals("YD4312000500", text("tv_code"));

        screen.back();
        screen.back();
        screen.click("售后");
        View returns = null;
        // The after-sales page is the AfterOrderFragment among the fragments; if several exist,
        // the last one listed is used.
        for (Fragment f : ((FragmentActivity) screen.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof OldOrderListActivity.AfterOrderFragment) returns = f.getView();
        }
        assertEquals("退款中", OrderTest.texts(returns, "tv_status").get(0));
        assertEquals("订单编号：20221012031449", OrderTest.texts(returns, "tv_orderCode").get(0));
    }

    @Test
    public void j34_theAgreementGateThenAWithdrawalShowsInHistory() {
        mine(Backend.OLD_USER, Backend.OLD_PWD);
        screen.click("tv_oldMoneyManager");
        assertTrue(screen.dialog() instanceof ProtocolDialog);
        screen.click("tv_cancel");  // declining closes the screen
        assertScreen(MainActivity.class);

        screen.click("tv_oldMoneyManager");
        screen.click("tv_confirm");
        // Confirming without ticking the box only shows a toast and keeps the dialog open.
        assertEquals("请先阅读《示例商城历史佣金债权债务变更同意书》", toast());
        assertTrue(screen.dialog() instanceof ProtocolDialog);
        screen.click("iv_check");
        screen.click("tv_confirm");
        assertNull(screen.dialog());
        screen.back();
        screen.click("tv_oldMoneyManager");  // agreed once: no gate again
        assertNull(screen.dialog());
        assertEquals("199.37", text("tv_amount"));

        screen.click("tv_history");
        // The withdraw button works from the history tab as well.
        screen.click("tv_withdraw");
        assertTrue(toast(), toast().startsWith("提现申请已提交"));
        assertEquals("0.00", text("tv_amount"));
        // After the withdrawal nothing is left to withdraw, and 321.69 is shown as in progress.
        assertEquals("321.69", text("tv_ing"));
        screen.click("tv_withdraw");
        // A second withdrawal at zero balance is refused with a toast.
        assertEquals("暂无可提现金额", toast());
        screen.click("提现审核中");
        List<String> requests = OrderTest.texts(money().getHistoryFragment().getView(), "tv_request");
        assertEquals("申请金额：¥199.37", requests.get(0));

        screen.click("tv_order");
        screen.click("已入账");  // the entered earnings went into the withdrawal
        // The entered earnings went into the withdrawal, so the entered filter lists no orders.
        assertEquals(Collections.emptyList(), OrderTest.texts(money().getOrderFragment().getView(), "tv_orderCode"));

        recreate();  // the filters reach the restored pages, and the history page keeps its own
        screen.click("已入账");
        assertEquals(Collections.emptyList(), OrderTest.texts(money().getOrderFragment().getView(), "tv_orderCode"));
        screen.click("tv_history");
        // After recreation the history page keeps its own filter, which is not the in-review one,
        // so the request is not among its rows.
        assertFalse(OrderTest.texts(money().getHistoryFragment().getView(), "tv_request").contains("申请金额：¥199.37"));
    }

    private OldMoneyManagerActivity money() {
        return (OldMoneyManagerActivity) screen.top();
    }

    /** The texts with this id in the old order page of this status. */
    private List<String> orders(String status, String id) {
        for (Fragment f : ((FragmentActivity) screen.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof OldOrderListActivity.OrderFragment && status.equals(((OldOrderListActivity.OrderFragment) f).getStatus())) {
                return OrderTest.texts(f.getView(), id);
            }
        }
        throw new AssertionError("no page " + status);
    }
}
