/*
 * Drives the goods detail screen through real taps: each test logs in as the main user, opens the
 * goods tab, searches, and opens the first match. It then checks prices and spec picking, the
 * poster's share and save paths, paging through reviews, and how stock and sale status change the
 * share button. openGoods chains the base class's home step, the goods tab and search.
 * galleryImages counts media-store images, so each save can be checked as an exact increase.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bolaa.niujia.backend.Backend;
import com.qiyukf.unicorn.ServiceActivity;
import com.selsaza.core.manager._FileManager;
import com.syrazo.niujia.ui.common.PhotoViewActivity;
import com.syrazo.niujia.ui.goods.GoodsCommentListActivity;
import com.syrazo.niujia.ui.goods.GoodsDetailActivity;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.widget.dialog.GoodsAttrDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** J18 goods detail and spec picking, J19 goods poster, J20 reviews. */
public class GoodsTest extends AppTest {

    /** From the goods tab: the first row found by a search. */
    private void openGoods(String search) {
        // home has already dismissed the notice dialog, so the goods tab can take the tap.
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_goods");
        search(search);
    }

    /**
     * Runs on whichever screen is on top, so it also works after backing out of a detail screen to
     * the goods list.
     */
    private void search(String name) {
        screen.type("edit_query", name);
        screen.click("tv_search");
        // The list keeps showing the previous results until the search answers, so tapping tv_name
        // earlier could open a different goods item.
        until(() -> shown("tv_name").contains(name));
        screen.click("tv_name");
        assertScreen(GoodsDetailActivity.class);
    }

    private int galleryImages() {
        // A null cursor is allowed in try-with-resources, which skips close for it, and the count
        // is then 0.
        try (Cursor c = screen.top().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void pickingAnotherSpecChangesThePrice() {
        openGoods("爱他美");
        // The first match for this query is the SKU with many reviews; the count of 25 below
        // depends on that.
        assertEquals(Backend.SKU_MANY_REVIEWS, screen.top().getIntent().getStringExtra("EXTRA-ID"));
        assertText("tv_price", "¥357.74");
        assertText("tv_date", "标准装， 1罐装， 2026-06-30");
        // The promotion line may show later than the price, so the wait comes before the presence
        // check.
        waitFor("满199元减20元");
        assertNotNull(screen.find("满199元减20元", 1, false));
        assertText("tv_commentCount", "商品评论 (25)");
        assertText("tv_share", "分享");

        // While the dialog is open, the first tv_price found reads the dialog's figure (¥327.90),
        // not the page's ¥357.74.
        screen.click("tv_date");
        assertTrue(screen.dialog() instanceof GoodsAttrDialog);
        assertText("tv_price", "¥327.90");
        // Picking 3罐装 keeps 标准装 and moves the date to 2026-12-31; picking 礼盒装 then changes the
        // count and the date as well.
        screen.click("3罐装");
        assertText("tv_price", "¥944.90");
        assertText("tv_select", "已选： 标准装， 3罐装， 2026-12-31");
        screen.click("礼盒装");
        assertText("tv_select", "已选： 礼盒装， 2罐礼盒， 2027-02-28");
        // Closing the dialog carries its last pick onto the page: ¥733.04 and the 礼盒装 line in
        // tv_date.
        screen.click("iv_close");
        assertNull(screen.dialog());
        assertText("tv_price", "¥733.04");
        assertText("tv_date", "礼盒装， 2罐礼盒， 2027-02-28");

        // The tax hint opens a dialog that must be confirmed before tv_service can take the tap.
        screen.click("tv_hintTaxPrice");
        assertText("tv_confirm", "我知道了");
        screen.click("tv_confirm");
        screen.click("tv_service");
        assertScreen(ServiceActivity.class);
        assertText("summary", "来源：商品详情");
    }

    @Test
    public void posterShowsStoreAndPriceSharesAndSaves() {
        openGoods("爱他美");
        // The share button first opens the spec picker; the poster shows the price of the picked
        // spec, 1975.69 for 6罐装.
        screen.click("tv_share");
        screen.click("6罐装");
        screen.click("tv_submit");
        waitFor("tv_store");
        assertText("tv_store", "优选门店·滨江旗舰店");
        assertText("tv_name", "爱他美卓萃幼儿配方奶粉3段 900g");
        assertText("tv_price", "1975.69");
        assertNotNull(screen.find("iv_package", 1, true));
        // tv_switch toggles the price between masked and shown, and back again.
        screen.click("tv_switch");
        assertText("tv_price", "*****");
        screen.click("tv_switch");
        assertText("tv_price", "1975.69");

        // the poster is over 480 KB: it goes to WeChat as a file of the app's FileProvider; no WeChat here
        File[] before = _FileManager.getCacheDir().listFiles((d, n) -> n.endsWith(".png"));
        // Counting the cache .png files before and after shows that this one share writes exactly
        // one new file.
        screen.click("tv_shareWx");
        // The poster dialog closes even though the send fails.
        assertNull(screen.dialog());
        File[] after = _FileManager.getCacheDir().listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(before.length + 1, after.length);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.contains("sendReq failed")));

        // tv_date reopens the picker, and submitting the current spec brings the poster back for
        // the save path.
        screen.click("tv_date");
        screen.click("tv_submit");
        waitFor("tv_save");
        // The count is read just before the tap, so one saved image shows as +1.
        int gallery = galleryImages();
        screen.click("tv_save");
        assertEquals("已保存到相册", toast());
        assertEquals(gallery + 1, galleryImages());
        assertNull(screen.dialog());
    }

    @Test
    public void reviewsPageWithTheirTotal() {
        openGoods("爱他美");
        // The title keeps the server's total of 25 both before and after paging.
        screen.click("tv_commentMore");
        assertScreen(GoodsCommentListActivity.class);
        assertText("tv_titleBar_title", "评论（25）");
        RecyclerView list = (RecyclerView) screen.find("recyclerView", 1, true);
        // The first page holds 20 reviews; the swipe loads the remaining 5.
        until(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, list.getAdapter().getItemCount());
        screen.swipe("smartRefreshLayout");
        until(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(25, list.getAdapter().getItemCount());
        assertText("tv_titleBar_title", "评论（25）");
        // Tapping the first review image sends 0 under ASDFASDFASF and the image paths under
        // SFSAFAFS.
        screen.click("iv_image");
        assertScreen(PhotoViewActivity.class);
        assertEquals(0, screen.top().getIntent().getIntExtra("ASDFASDFASF", -1));
        assertTrue(screen.top().getIntent().getStringArrayListExtra("SFSAFAFS").get(0).contains("/files/review-"));
    }

    @Test
    public void statusAndStockDecideTheShareButton() {
        // out of stock: no share, and the spec dialog cannot submit until another spec is picked
        openGoods("诺优能");
        assertText("tv_share", "缺货");
        assertFalse(screen.find("tv_share", 1, true).isEnabled());
        // The out-of-stock spec leaves tv_submit disabled; it becomes enabled only after 3罐装 is
        // picked and the screen updates, hence the wait.
        screen.click("tv_date");
        assertFalse(screen.find("tv_submit", 1, true).isEnabled());
        screen.click("3罐装");
        until(() -> screen.find("tv_submit", 1, true).isEnabled());
        assertTrue(screen.find("tv_submit", 1, true).isEnabled());
        screen.click("iv_close");
        // Closing with an in-stock pick turns the share button back to an enabled 分享.
        assertText("tv_share", "分享");
        assertTrue(screen.find("tv_share", 1, true).isEnabled());
        // Returning to the goods list lets search run again for the next goods item.
        screen.back();

        // off sale: no current spec, "查看其它商品" leaves the page
        search("美赞臣");
        // With no current spec, submitting the dialog only shows a toast and leaves it open.
        assertText("tv_date", "暂无效期");
        screen.click("tv_date");
        screen.click("tv_submit");
        assertEquals("请选择商品规格", toast());
        screen.click("iv_close");
        assertText("tv_share", "查看其它商品");
        screen.click("tv_share");
        assertScreen(MainActivity.class);

        // delisted (from a material written before): disabled, and no specs at all
        screen.click("tv_home");
        // The material's goods link opens SKU_DELISTED; on that screen tv_date opens no dialog and
        // shows a toast instead.
        screen.click("爆款素材");
        screen.click("layout_goods");
        assertEquals(Backend.SKU_DELISTED, screen.top().getIntent().getStringExtra("EXTRA-ID"));
        assertText("tv_share", "商品已下架");
        assertFalse(screen.find("tv_share", 1, true).isEnabled());
        screen.click("tv_date");
        assertNull(screen.dialog());
        assertEquals("无规格数据", toast());
    }
}
