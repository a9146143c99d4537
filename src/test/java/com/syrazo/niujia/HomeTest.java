/*
 * Drives MainActivity and its home, goods and mine tabs after login. The tests check the figures,
 * names and lists that come from the server, and which screen and extras each tap opens. They
 * build on the base class's login chain: loggedIn stops at the home notice and home dismisses it,
 * so tests that examine the notice or the data stored at login start from loggedIn. Tables pair a
 * view id with the expected activity and its ASDFASDFASF extra. A loop taps each entry, compares,
 * and backs out to MainActivity. The local helpers read the top screen's intent, the first
 * recyclerView's adapter and the nth matching view.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bolaa.niujia.StartApp;
import com.bolaa.niujia.backend.Backend;
import com.qiyukf.unicorn.ServiceActivity;
import com.qiyukf.unicorn.api.Unicorn;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.selsaza.core.manager._FileManager;
import com.syrazo.niujia.entity.GoodsListEntity;
import com.syrazo.niujia.manager.UserInfoManager;
import com.syrazo.niujia.ui.common.PhotoViewActivity;
import com.syrazo.niujia.ui.common.WebActivity;
import com.syrazo.niujia.ui.common.WebInfoActivity;
import com.syrazo.niujia.ui.goods.GoodsDetailActivity;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.ui.old.OldMoneyManagerActivity;
import com.syrazo.niujia.ui.old.OldOrderListActivity;
import com.syrazo.niujia.ui.order.AfterOrderListActivity;
import com.syrazo.niujia.ui.order.OrderListActivity;
import com.syrazo.niujia.ui.store.ClientManagerActivity;
import com.syrazo.niujia.ui.store.MoneyManagerActivity;
import com.syrazo.niujia.ui.store.SalesDetailActivity;
import com.syrazo.niujia.ui.store.StaffManagerActivity;
import com.syrazo.niujia.ui.store.StoreManagerActivity;
import com.syrazo.niujia.ui.user.BankAccountActivity;
import com.syrazo.niujia.ui.user.HelpActivity;
import com.syrazo.niujia.ui.user.ProtocolActivity;
import com.syrazo.niujia.ui.user.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** MainActivity and its tabs; J13 dashboard, J14 notices/adverts, J15 materials, J16 store poster, J17 goods list. */
public class HomeTest extends AppTest {

    /**
     * Counts images in the media store, giving 0 when the query returns no cursor.
     */
    private int galleryImages() {
        try (Cursor c = screen.top().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /**
     * An empty Bundle lets callers call get on any intent; a missing key then gives null, which
     * the tables' null entries match.
     */
    private Bundle extras() {
        Bundle b = screen.top().getIntent().getExtras();
        return b == null ? new Bundle() : b;
    }

    /**
     * Counts adapter items, including a footer where the adapter has one; the materials list adds
     * 1 for it.
     */
    private int rows() {
        return ((RecyclerView) screen.find("recyclerView", 1, true)).getAdapter().getItemCount();
    }

    @Test
    public void mainLoadsStoreAndConfigAndSwitchesTabs() {
        // The gray theme is switched on before login, so the stored flag and the window layer on
        // the next start can both be checked.
        Backend.grayTheme(true);
        loggedIn(Backend.MAIN_USER, Backend.MAIN_PWD);
        // The asserts below read the store, the service phone and the theme flag, which are
        // already stored once the notice shows.
        waitFor("tv_confirm");
        assertScreen(MainActivity.class);
        assertEquals(Backend.MAIN_SHOP_ID, UserInfoManager.INSTANCE.getStore().getId());
        assertEquals(Backend.SERVICE_TEL, UserInfoManager.INSTANCE.getServiceTel());
        assertTrue(UserInfoManager.INSTANCE.isGrayTheme());
        assertText("tv_name", "优选门店·滨江旗舰店");
        assertTrue(screen.find("tv_home", 1, true).isSelected());

        screen.click("tv_confirm");
        screen.click("tv_goods");
        assertTrue(screen.find("tv_goods", 1, true).isSelected());
        assertTrue(screen.find("tv_default", 1, true).isSelected());
        // The dashboard's tv_totalEarnings is not found while the goods tab shows; it is found
        // again after returning to home.
        assertNull(screen.find("tv_totalEarnings", 1, true));

        // The unread count is set before the mine tab opens, which shows it as 2; the phone number
        // is shown masked.
        Unicorn.setUnreadCount(2);
        screen.click("tv_mine");
        assertText("tv_phone", "138****0001");
        assertText("tv_unPayCount", "4");
        assertText("tv_unReadCount", "2");
        // The main user's mine tab has no layout_old; the entries test logs in as OLD_USER, whose
        // tab includes the old entries.
        assertNull(screen.find("layout_old", 1, true));
        screen.click("tv_home");
        assertNotNull(screen.find("tv_totalEarnings", 1, true));

        // the gray theme the server asked for greys the next start
        screen.close();
        // A new launch reads the stored gray flag, and the greyed window uses a hardware layer.
        screen = StartApp.Screen.launch();
        assertEquals(View.LAYER_TYPE_HARDWARE, screen.top().getWindow().getDecorView().getLayerType());
    }

    @Test
    public void mineEntriesOpenTheirScreens() {
        // OLD_USER is needed because the old-order and old-money entries are tapped below.
        home(Backend.OLD_USER, Backend.OLD_PWD);
        screen.click("tv_mine");
        // Each row holds the id to tap, the expected activity, and the expected ASDFASDFASF extra:
        // 0 to 4 for the order tabs, null where none is sent. OldMoneyManagerActivity must stay
        // last because the loop stops there.
        Object[][] entries = {{"tv_more", OrderListActivity.class, 0}, {"tv_unPay", OrderListActivity.class, 1},
                {"tv_unSend", OrderListActivity.class, 2}, {"tv_unGet", OrderListActivity.class, 3},
                {"tv_complete", OrderListActivity.class, 4}, {"tv_after", AfterOrderListActivity.class, null},
                {"layout_store", StoreManagerActivity.class, null}, {"tv_sales", SalesDetailActivity.class, null},
                {"tv_vip", ClientManagerActivity.class, null}, {"tv_staff", StaffManagerActivity.class, null},
                {"tv_account", BankAccountActivity.class, null}, {"tv_protocol", ProtocolActivity.class, null},
                {"tv_help", HelpActivity.class, null}, {"tv_setting", SettingActivity.class, null},
                {"tv_oldOrderCenter", OldOrderListActivity.class, null}, {"tv_service", ServiceActivity.class, null},
                {"tv_oldMoneyManager", OldMoneyManagerActivity.class, null}};
        for (Object[] e : entries) {
            screen.click((String) e[0]);
            // The id is the failure message, so a failing row names itself.
            assertEquals((String) e[0], e[1], screen.top().getClass());
            assertEquals((String) e[0], e[2], extras().get("ASDFASDFASF"));
            if (e[1] == OldMoneyManagerActivity.class) break; // its agreement dialog holds the screen
            screen.back();
            // assertScreen waits here because the return to MainActivity may take more than one
            // settle.
            assertScreen(MainActivity.class);
        }
    }

    @Test
    public void dashboardFiguresComeFromTheServerAndOpenTheirScreens() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        assertText("tv_totalEarnings", "4060.61");
        assertText("tv_unEarnings", "1204.66");
        assertText("tv_canEarnings", "1505.95");
        assertText("tv_totalSales", "3.33万");
        assertText("tv_monthSales", "8617.67");
        assertText("tv_todaySales", "5105.33");
        assertText("tv_totalUser", "24");
        assertText("tv_monthUser", "8");
        assertText("tv_todayUser", "3");

        // layout_11 and layout_13 send 0 and 2 to the money screen; layout_12, which sends 1, is
        // checked separately below with a result.
        Object[][] tiles = {{"layout_11", MoneyManagerActivity.class, 0}, {"layout_13", MoneyManagerActivity.class, 2},
                {"layout_22", SalesDetailActivity.class, 1}, {"tv_sales", SalesDetailActivity.class, null},
                {"layout_31", ClientManagerActivity.class, 0}, {"layout_33", ClientManagerActivity.class, 2}};
        for (Object[] t : tiles) {
            screen.click((String) t[0]);
            assertEquals((String) t[0], t[1], screen.top().getClass());
            assertEquals((String) t[0], t[2], extras().get("ASDFASDFASF"));
            screen.back();
        }

        // a money screen that reports a change (RESULT_OK) makes the home reload its figures
        TextView canEarnings = (TextView) screen.find("tv_canEarnings", 1, true);
        // Clearing the text first means that seeing 1505.95 again proves a reload, not old text
        // left in place.
        canEarnings.setText("");
        screen.click("layout_12");
        assertEquals(1, extras().get("ASDFASDFASF"));
        // The result is set before finish so that MainActivity receives RESULT_OK.
        screen.top().setResult(Activity.RESULT_OK);
        screen.top().finish();
        until(() -> "1505.95".equals(canEarnings.getText().toString()));
        assertEquals("1505.95", canEarnings.getText().toString());
    }

    @Test
    public void noticesAndAdvertsOpenTheirScreens() {
        // Starts from loggedIn rather than home because the notice dialog is what is tested here.
        loggedIn(Backend.MAIN_USER, Backend.MAIN_PWD);
        waitFor("tv_confirm");
        // first open: the notice, confirmed to the server
        screen.click("tv_confirm");
        assertNull(screen.dialog());

        // The switcher's current child holds the notice title shown; the opened screen's title
        // must equal it, and its date must match yyyy-MM-dd HH:mm:ss.
        String notice = ((TextView) ((TextSwitcher) screen.find("textSwitcher", 1, true)).getCurrentView()).getText().toString();
        screen.click("textSwitcher");
        assertScreen(WebInfoActivity.class);
        assertText("tv_title", notice);
        assertTrue(text("tv_date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        screen.back();

        // banners: link types 1 web page, 2 goods, 3 material, 4 notice
        Set<String> opened = new HashSet<>();
        // Two passes: the first three banners, then two swipes and three more. The set collapses
        // repeats, so exactly four distinct targets are expected.
        for (int page = 0; page < 4; page += 2) {
            for (int n = 1; n <= 3; n++) {
                screen.click("iv_image", n);
                Bundle e = extras();
                // Each key joins the class name with the ASDA, EXTRA-ID and SFSAFAFS extras;
                // missing extras read as "null" through string concatenation.
                opened.add(screen.top().getClass().getSimpleName() + " " + e.getString("ASDA") + " " + e.getString("EXTRA-ID") + " " + e.getString("SFSAFAFS"));
                screen.back();
            }
            screen.swipe("viewPager");
            screen.swipe("viewPager");
        }
        Set<String> expected = new HashSet<>();
        // The web banner's link is the value returned by Backend.start() followed by the page
        // path.
        expected.add("WebActivity web null " + Backend.start() + "pages/spring-sale.html");
        expected.add("GoodsDetailActivity null 2001 3");
        expected.add("WebActivity material 301 null");
        expected.add("WebInfoActivity null 601 null");
        assertEquals(expected, opened);

        // the next start shows the screen advert instead of the confirmed notice
        screen.close();
        // The notice was confirmed earlier, so this launch shows a closable screen advert whose
        // image opens the special-offer SKU with "1" under SFSAFAFS.
        screen = StartApp.Screen.launch();
        waitFor("iv_close");
        screen.click("iv_image");
        assertScreen(GoodsDetailActivity.class);
        assertEquals(Backend.SKU_SPECIAL_OFFER, extras().getString("EXTRA-ID"));
        assertEquals("1", extras().getString("SFSAFAFS"));
    }

    @Test
    public void materialsFilterExpandAndDownloadToTheGallery() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("爆款素材");
        // The selected 爆款素材 tab first shows the material titled with (22).
        assertText("tv_message", "转奶期怎么做？三步轻松过渡（22）");
        assertTrue(screen.find("爆款素材", 1, false).isSelected());
        screen.click("全部");
        // 全部 loads a first page of 20 materials; the swipe brings the list to 23.
        until(() -> rows() == 20 + 1); // and the footer
        assertEquals(20 + 1, rows());
        screen.swipe("smartRefreshLayout");
        until(() -> rows() == 23 + 1);
        assertEquals(23 + 1, rows());

        // the long title expands with the image grid ("+5" past the third of 8 images)
        assertText("tv_count", "+5");
        // The collapsed title ends with the 全文 link; tapping it expands the text to end with 收起
        // and removes the +5 counter, so the eighth image becomes tappable.
        assertTrue(text("tv_message").endsWith("...  全文"));
        screen.click("全文");
        assertTrue(text("tv_message").endsWith("收起"));
        assertNull(screen.find("tv_count", 1, true));
        screen.click("iv_image", 8);
        assertScreen(PhotoViewActivity.class);
        assertEquals(8, screen.top().getIntent().getStringArrayListExtra("SFSAFAFS").size());
        // The viewer gets all 8 paths and 4 under ASDFASDFASF.
        assertEquals(4, extras().getInt("ASDFASDFASF"));
        screen.back();
        screen.click("layout_goods");
        assertScreen(GoodsDetailActivity.class);
        // This material's goods link opens the out-of-stock SKU.
        assertEquals(Backend.SKU_OUT_OF_STOCK, extras().getString("EXTRA-ID"));
        screen.back();

        int before = galleryImages();
        // The download puts all 8 images in the gallery and copies the title with a numbered list
        // to the clipboard; the 我知道了 dialog shows when it is done.
        screen.click("tv_download");
        waitFor("我知道了");
        assertEquals("素材已保存到相册", ((TextView) screen.find("素材已保存到相册", 1, false)).getText().toString());
        assertEquals(before + 8, galleryImages());
        ClipboardManager clip = (ClipboardManager) screen.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("本周爆款：纸尿裤囤货好时机（23）\n① "));
    }

    @Test
    public void aMaterialImageGoneFromTheServerIsNotKeptAsAPicture() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        // Expanding the first material makes its eighth image tappable, so its paths can be read
        // from the viewer's intent.
        screen.click("全文");
        screen.click("iv_image", 8);
        List<String> images = screen.top().getIntent().getStringArrayListExtra("SFSAFAFS");
        screen.back();
        // Only the eighth image is removed from the server before the download.
        Backend.removeFile(images.get(7));
        screen.click("tv_download");
        waitFor("我知道了");
        // Cached images are named by the path string's hashCode plus .jpg; the seventh is kept,
        // and no file is made for the missing eighth.
        assertTrue(new File(_FileManager.getCacheDir(), images.get(6).hashCode() + ".jpg").exists());
        assertFalse(new File(_FileManager.getCacheDir(), images.get(7).hashCode() + ".jpg").exists());
    }

    @Test
    public void storePosterSharesToWeChatOrSaves() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_share");
        // The poster shows the store name with its ID, the login user as the phone, and the
        // address prefix.
        assertText("tv_name", "优选门店·滨江旗舰店(ID:" + Backend.MAIN_SHOP_ID + ")");
        assertText("tv_phone", Backend.MAIN_USER);
        assertTrue(text("tv_address").startsWith("浙江省杭州市滨江区"));
        assertNotNull(((ImageView) screen.find("iv_image", 1, true)).getDrawable());

        // no WeChat on this phone: the SDK refuses the share
        screen.click("tv_shareWx");
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));

        // A save adds one gallery image and shows the saved toast.
        int before = galleryImages();
        screen.click("tv_save");
        assertEquals("已保存到相册", toast());
        assertEquals(before + 1, galleryImages());
    }

    @Test
    public void goodsSearchSortAndNextPage() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_goods");
        // The first page holds 20 items; the swipe loads the rest, up to GOODS_LISTED_TOTAL.
        until(() -> rows() == 20);
        assertEquals(20, rows());
        screen.swipe("smartRefreshLayout");
        until(() -> rows() == Backend.GOODS_LISTED_TOTAL);
        assertEquals(Backend.GOODS_LISTED_TOTAL, rows());

        screen.type("edit_query", "奶粉");
        ((EditText) screen.find("edit_query", 1, true)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action filters like tv_search does; the result count is kept as
        // milk for the checks below.
        until(() -> rows() < 20);
        int milk = rows();
        assertTrue(milk > 2);
        // Clearing the query brings back the unfiltered 20 without tapping search.
        screen.type("edit_query", "");
        until(() -> rows() == 20);
        assertEquals(20, rows());
        screen.type("edit_query", "奶粉");
        screen.click("tv_search");
        until(() -> rows() == milk);
        assertEquals(milk, rows());

        // The first price tap sorts ascending and the second descending, checked on the 2nd and
        // 3rd rows shown.
        sortBy("tv_price");
        assertTrue(price(2) <= price(3));
        sortBy("tv_price");
        assertTrue(price(2) >= price(3));
        sortBy("tv_sales");
        String fewest = goods(0);
        // The second sales tap reverses the order, so row 0 before it becomes the last row, milk -
        // 1, after it.
        sortBy("tv_sales");
        assertEquals(fewest, goods(milk - 1));
        screen.click("tv_default");
        // After the default sort, tapping the first name opens that goods item with an EXTRA-ID.
        screen.click("tv_name");
        assertScreen(GoodsDetailActivity.class);
        assertNotNull(extras().getString("EXTRA-ID"));
    }

    /** Taps a sort tab and waits for the reordered list. */
    private void sortBy(String tab) {
        // If a tap leaves the same first row, until runs out its 60 polls of 300 ms, about 18 s,
        // and the test carries on.
        String first = text("tv_name");
        screen.click(tab);
        until(() -> !first.equals(text("tv_name")));
    }

    private String goods(int row) {
        // row is a 0-based adapter position, unlike the 1-based n that find takes.
        _BaseRecyclerAdapter<?> adapter = (_BaseRecyclerAdapter<?>) ((RecyclerView) screen.find("recyclerView", 1, true)).getAdapter();
        return ((GoodsListEntity.Item) adapter.getItem(row)).getGoodsName();
    }

    private double price(int row) {
        // Takes the nth tv_price shown (1-based), removes the ¥ sign and parses the number;
        // "¥327.90" becomes 327.9.
        return Double.parseDouble(((TextView) screen.find("tv_price", row, true)).getText().toString().replace("¥", ""));
    }
}
