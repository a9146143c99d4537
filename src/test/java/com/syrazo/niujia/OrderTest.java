/*
 * Robolectric tests of the order screens, run through the screen helper inherited from AppTest:
 * each test enters with the main account, taps views by id name or shown text, and checks the
 * order list, order details, parcel tracking and after-sale screens against the backend's seeded
 * orders. The order list keeps several OrderFragment pages attached at once, so page and rows pick
 * one page with a statusIs predicate and read only that fragment's views or adapter. texts walks
 * the visible view tree depth-first for one id name, and clipboard reads what the app last copied.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bolaa.niujia.StartApp;
import com.bolaa.niujia.backend.Backend;
import com.qiyukf.unicorn.ServiceActivity;
import com.syrazo.niujia.ui.order.AfterOrderDetailActivity;
import com.syrazo.niujia.ui.order.AfterOrderListActivity;
import com.syrazo.niujia.ui.order.OrderDetailActivity;
import com.syrazo.niujia.ui.order.OrderListActivity;
import com.syrazo.niujia.ui.order.OrderLogisticsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/** J21 order list, J22 order details, J23 parcel tracking, J24 after-sale orders. */
public class OrderTest extends AppTest {

    @Test
    public void j21_aTabListsOnlyItsStatusAndTheSearchFiltersEveryTab() {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        // The to-ship badge on the entry screen must already show 6 before the list is opened.
        assertEquals("6", text("tv_unSendCount"));
        screen.click("tv_unSend");
        assertScreen(OrderListActivity.class);
        assertEquals("待发货", selectedTab());
        List<String> toShip = page(statusIs("30"), "tv_status");
        assertFalse(toShip.isEmpty());
        // Collapsing the page's statuses into a set proves every row carries the selected tab's
        // label, however many rows the page holds.
        assertEquals(Collections.singleton("待发货"), new HashSet<>(toShip));
        // The status "20" page is checked as well, so the other pages are shown not to hold the
        // to-ship orders.
        assertEquals(Collections.singleton("待付款"), new HashSet<>(page(statusIs("20"), "tv_status")));

        screen.type("edit_query", Backend.ORDER_TWO_PARCELS);
        screen.click("tv_search");
        // After the search the status "30" page is empty while the status "40" page holds just the
        // searched order, so the keyword reaches every page, not only the visible one.
        assertEquals(Collections.emptyList(), page(statusIs("30"), "tv_orderCode"));
        assertEquals(Arrays.asList("订单编号：" + Backend.ORDER_TWO_PARCELS), page(statusIs("40"), "tv_orderCode"));
        screen.click("全部");  // a page made after the search opens filtered too
        assertEquals(Arrays.asList("订单编号：" + Backend.ORDER_TWO_PARCELS), page(statusIs("0"), "tv_orderCode"));

        screen.type("edit_query", "");  // clearing the box drops the filter
        assertEquals(20, rows(statusIs("0")));  // the first page of all the store's orders
        // With the filter dropped, a page other than "All" still lists only its own status.
        assertEquals(Collections.singleton("待付款"), new HashSet<>(page(statusIs("20"), "tv_status")));

        recreate();  // a turned phone: the restored pages keep their status and take the search
        assertEquals(Collections.singleton("待付款"), new HashSet<>(page(statusIs("20"), "tv_status")));
        screen.type("edit_query", Backend.ORDER_TWO_PARCELS);
        screen.click("tv_search");
        // After recreation the "All" page is reached without tapping its tab, so the restored
        // pages must both exist and take the new search.
        assertEquals(Arrays.asList("订单编号：" + Backend.ORDER_TWO_PARCELS), page(statusIs("0"), "tv_orderCode"));
    }

    @Test
    public void j22_detailsAreMaskedUntilTheToggleAndTheNumberCopies() {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_more");
        screen.type("edit_query", Backend.ORDER_WITH_PACKAGE);
        ((EditText) screen.find("edit_query", 1, true)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.settle();
        screen.click("订单编号：" + Backend.ORDER_WITH_PACKAGE);
        assertScreen(OrderDetailActivity.class);
        assertEquals("已完成", text("tv_status"));
        // Masked, the name keeps only its first character and the phone only its first three and
        // last four digits.
        assertEquals("朱* 138****2306", text("tv_name"));
        String masked = text("tv_address");
        assertTrue(masked, masked.endsWith("******"));
        // The payment rows reuse the tv_name id, so their labels are looked for among every
        // tv_name in the window.
        assertTrue(texts(root(), "tv_name").containsAll(Arrays.asList("支付方式", "支付时间", "支付单号")));
        // the package's own rows show each child's unit, not the package's "套"
        for (String attr : texts(root(), "tv_attr")) assertFalse(attr, attr.matches(".*；\\d+套；.*"));

        screen.click("iv_toggle");
        assertEquals("朱琳 13805712306", text("tv_name"));
        assertFalse(text("tv_address").contains("*"));
        // A second toggle must give back exactly the masked texts read before, address included.
        screen.click("iv_toggle");
        assertEquals("朱* 138****2306", text("tv_name"));
        assertEquals(masked, text("tv_address"));

        screen.click("tv_orderSn");
        // Tapping the order number both shows the copy toast and puts the bare number, without its
        // label, on the clipboard.
        assertEquals("已复制到剪贴板", toast());
        assertEquals(Backend.ORDER_WITH_PACKAGE, clipboard());
        screen.click("tv_service");
        assertScreen(ServiceActivity.class);
        // Customer service opened from here reports the order detail as its source.
        assertEquals("来源：订单详情", text("summary"));
    }

    @Test
    public void j23_twoParcelsShowTwoTabsEachWithItsTrace() {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_unGet");
        screen.type("edit_query", Backend.ORDER_TWO_PARCELS);
        screen.click("tv_search");
        screen.click("订单编号：" + Backend.ORDER_TWO_PARCELS);
        // The logistics row's text counts the order's parcels, here two.
        assertEquals("您有2条快递信息，请注意查看", text("tv_logisticsName"));
        screen.click("tv_logistics");
        assertScreen(OrderLogisticsActivity.class);
        // Two parcels make the tab strip visible; a single parcel hides it, as the after-sale test
        // below checks.
        assertEquals(View.VISIBLE, screen.top().findViewById(com.bolaa.niujia.R.id.tabLayout).getVisibility());
        // Tab names are read only under tabLayout, because the parcel pages use tv_name too for
        // their courier names, which are read only under viewPager.
        assertEquals(Arrays.asList("包裹1", "包裹2"), texts(screen.find("tabLayout", 1, true), "tv_name"));
        // Both parcel pages are in the window at once, so both tracking numbers are found in tab
        // order.
        assertEquals(Arrays.asList("快递单号：SF730000012000", "快递单号：ZTO730000012001"), texts(root(), "tv_code"));
        assertEquals(Arrays.asList("顺丰速运", "中通快递"), texts(screen.find("viewPager", 1, true), "tv_name"));
        assertEquals("【杭州转运中心】快件已发往目的地", text("tv_message"));
        recreate();  // the restored parcel pages ask for their own traces again
        assertEquals(Arrays.asList("快递单号：SF730000012000", "快递单号：ZTO730000012001"), texts(root(), "tv_code"));
    }

    @Test
    public void j24_anAfterSaleDetailShowsItsState() {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_after");
        assertScreen(AfterOrderListActivity.class);
        // The after-sale list row is found by its visible refund number text.
        screen.click("退单编号：" + Backend.REFUND_WAIT_REFUND);
        assertScreen(AfterOrderDetailActivity.class);
        assertEquals("待退款", text("tv_title"));
        assertEquals("卖家正在打款中，请耐心等待", text("tv_statusDesc"));
        assertEquals("中通快递 ZTO760000000003", text("tv_logistics"));
        screen.click("tv_code");
        // Tapping tv_code copies the refund number itself.
        assertEquals(Backend.REFUND_WAIT_REFUND, clipboard());
        screen.click("tv_logistics");  // one parcel of the return: no tabs
        assertScreen(OrderLogisticsActivity.class);
        assertEquals(View.GONE, screen.top().findViewById(com.bolaa.niujia.R.id.tabLayout).getVisibility());
        assertEquals("快递单号：ZTO760000000003", text("tv_code"));
        screen.back();
        // Two backs leave the logistics and detail screens and return to the after-sale list.
        screen.back();

        screen.click("退单编号：" + Backend.REFUND_CLOSE);
        assertEquals("售后关闭", text("tv_title"));
        assertEquals("售后流程已取消~", text("tv_statusDesc"));
        // A closed after-sale shows no logistics row at all, so find returns null.
        assertEquals(null, screen.find("tv_logistics", 1, true));
    }

    /**
     * The decor view of the top activity, so texts covers the whole window.
     */
    private View root() {
        return screen.top().getWindow().getDecorView();
    }

    /**
     * The first selected tv_name among the shown views is taken as the current tab; with none
     * selected the result is null and the caller's equality check fails.
     */
    private String selectedTab() {
        for (View v : screen.views()) {
            if ("tv_name".equals(StartApp.Screen.idName(v)) && v.isSelected()) return ((TextView) v).getText().toString();
        }
        return null;
    }

    /**
     * Matches an OrderFragment whose status equals the given code; calling equals on the argument
     * keeps a null fragment status from throwing.
     */
    private static Predicate<Fragment> statusIs(String status) {
        return f -> f instanceof OrderListActivity.OrderFragment && status.equals(((OrderListActivity.OrderFragment) f).getStatus());
    }

    /** The texts with this id in the list page the predicate picks. */
    List<String> page(Predicate<Fragment> which, String id) {
        for (Fragment f : ((FragmentActivity) screen.top()).getSupportFragmentManager().getFragments()) {
            if (which.test(f) && f.getView() != null) return texts(f.getView(), id);
        }
        throw new AssertionError("no list page shown");
    }

    /** How many rows the list page the predicate picks holds. */
    int rows(Predicate<Fragment> which) {
        for (Fragment f : ((FragmentActivity) screen.top()).getSupportFragmentManager().getFragments()) {
            if (which.test(f) && f.getView() != null) {
                return ((RecyclerView) f.getView().findViewById(com.bolaa.niujia.R.id.recyclerView)).getAdapter().getItemCount();
            }
        }
        throw new AssertionError("no list page shown");
    }

    /** The texts of the shown views with this id name under root, in order. */
    static List<String> texts(View root, String id) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && id.equals(StartApp.Screen.idName(root))) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /**
     * Returns the text of the primary clip's first item; with nothing copied getPrimaryClip gives
     * nothing to read and the call throws.
     */
    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
