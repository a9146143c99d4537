/*
 * Robolectric tests of the store profile and logo, staff account management, and the staff sales
 * tab, read through the cached store and user in UserInfoManager. When a test has to continue as a
 * staff member, it closes the screen and clears the cached user before loggedIn, so the next start
 * sees no session. wheel scrolls a date-picker wheel to a position and lets the screen settle.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bolaa.niujia.backend.Backend;
import com.syrazo.niujia.manager.UserInfoManager;
import com.syrazo.niujia.ui.common.PhotoViewActivity;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.ui.store.StaffAppendActivity;
import com.syrazo.niujia.ui.store.StaffEditActivity;
import com.syrazo.niujia.ui.store.StaffManagerActivity;
import com.syrazo.niujia.ui.store.StoreInfoActivity;
import com.syrazo.niujia.ui.store.StoreManagerActivity;
import com.syrazo.niujia.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** J25 store profile and logo, J26 staff accounts, J27 staff sales. */
public class StoreTest extends AppTest {

    @Test
    public void aPickedLogoIsUploadedSavedAndShownAndTheProfileOpens() throws Exception {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("layout_store");
        assertScreen(StoreManagerActivity.class);
        assertEquals(Backend.MAIN_SHOP_ID, text("tv_code"));
        assertEquals(Backend.SERVICE_TEL, text("tv_phone"));
        // The old logo URL is kept so the upload can be detected by the cached store changing.
        String oldLogo = UserInfoManager.INSTANCE.getStore().getShopLogo();

        ImageView header = (ImageView) screen.find("iv_header", 1, true);
        // The default picture's width is the baseline that shows when the loaded logo replaces it.
        int defaultWidth = header.getDrawable().getIntrinsicWidth();
        screen.click("iv_header");
        assertTrue(screen.galleryOpen());
        File photo = File.createTempFile("logo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 60 by 40 PNG is written so the picked file can be decoded and uploaded as an
            // image.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.pick(photo);
        assertTrue(until(() -> !oldLogo.equals(UserInfoManager.INSTANCE.getStore().getShopLogo())));
        String logo = UserInfoManager.INSTANCE.getStore().getShopLogo();
        // The new logo URL lies under the host's files path.
        assertTrue(logo, logo.startsWith(System.getProperty("niujia.host") + "files/"));
        // The header shows the loaded, circle-cropped picture instead of the default one.
        assertTrue(until(() -> header.getDrawable().getIntrinsicWidth() != defaultWidth));

        // The server keeps it: the store info fetched again has the new logo.
        screen.back();
        // Clearing the cached store makes opening the store screen fetch it again from the server,
        // so the logo checked next is the one the server saved.
        UserInfoManager.INSTANCE.setStore(null);
        screen.click("layout_store");
        assertEquals(logo, UserInfoManager.INSTANCE.getStore().getShopLogo());

        screen.click("tv_store");
        assertScreen(StoreInfoActivity.class);
        assertEquals("138****0001", text("tv_phone"));
        screen.click("iv_show1");
        // The eye toggle replaces the masked phone with the full account number.
        assertEquals(Backend.MAIN_USER, text("tv_phone"));
        screen.click("iv_business");
        assertScreen(PhotoViewActivity.class);
    }

    @Test
    public void staffAreAddedEditedAndResetAndTheResetPasswordLogsIn() {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_staff");
        assertScreen(StaffManagerActivity.class);
        // The staff list's third name is read before an edit changes it.
        assertEquals("李娜", text("tv_name", 3));

        screen.click("tv_append");
        screen.type("edit_name", "周新");
        screen.type("edit_phone", "13811112222");
        screen.type("edit_pwd", "abc12345");
        screen.type("edit_pwd2", "abc12345");
        screen.click("tv_confirm");
        assertScreen(StaffManagerActivity.class);
        assertEquals("员工添加成功", toast());
        // Adding a staff member brings the list to 4 rows.
        assertTrue(until(() -> rows("recyclerView") == 4));

        // The first edit button opens the sub account's staff record.
        screen.click("tv_edit", 1);
        assertScreen(StaffEditActivity.class);
        assertEquals(Backend.SUB_USER, text("edit_phone"));
        screen.type("edit_name", "李娜娜");
        screen.click("tv_confirm");
        assertScreen(StaffManagerActivity.class);
        assertEquals("李娜娜", text("tv_name", 3));

        screen.click("tv_reset", 1);
        assertEquals("确认重置密码吗？", text("tv_message"));
        screen.click("tv_confirm");
        assertEquals("账号：" + Backend.SUB_USER, text("tv_account"));
        // The reset password is read without its label so it can be compared with the clipboard
        // and used to log in.
        String pwd = text("tv_pwd").substring("密码：".length());
        screen.click("tv_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pwd, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // On the staff member's phone: the old password no longer works, the new one does.
        screen.close();
        UserInfoManager.INSTANCE.setUser(null);
        // The old sub password is refused after the reset; the new one then logs in from the same
        // form.
        loggedIn(Backend.SUB_USER, Backend.SUB_PWD);
        assertScreen(LoginActivity.class);
        assertEquals("账号或密码错误", toast());
        screen.type("edit_pwd", pwd);
        screen.click("tv_login");
        assertScreen(MainActivity.class);
    }

    @Test
    public void staffFormsCheckTheirInputAndADismissedStaffCannotLogIn() {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_staff");
        screen.click("tv_append");
        assertScreen(StaffAppendActivity.class);
        screen.type("edit_name", "周新");
        screen.type("edit_phone", Backend.SUB2_USER);
        screen.type("edit_pwd", "abc12345");
        // The confirm button stays disabled until the second password field has text.
        assertFalse(screen.find("tv_confirm", 1, true).isEnabled());
        screen.type("edit_pwd2", "abc12346");
        screen.click("tv_confirm");
        assertEquals("输入的两次密码不一致", toast());
        screen.type("edit_pwd2", "abc12345");
        screen.click("tv_confirm");
        // With matching passwords, an already used phone number is refused and the form stays
        // open.
        assertEquals("该手机号已被使用", toast());
        assertScreen(StaffAppendActivity.class);
        screen.click("tv_cancel");

        // Dismissal asks first; then the account is closed.
        screen.click("tv_edit", 2);
        assertEquals(Backend.SUB2_USER, text("edit_phone"));
        screen.click("tv_close");
        // Choosing dismissal shows a hint, and confirming asks once more before saving.
        assertTrue(screen.find("tv_hint", 1, true) != null);
        screen.click("tv_confirm");
        assertEquals("员工离职账号将不能恢复，同时会员将解绑请谨慎操作", text("tv_message"));
        screen.click("tv_confirm");
        assertScreen(StaffManagerActivity.class);
        assertEquals("保存成功", toast());

        screen.close();
        UserInfoManager.INSTANCE.setUser(null);
        loggedIn(Backend.SUB2_USER, Backend.SUB2_PWD);
        assertScreen(LoginActivity.class);
        // The dismissed account is refused at login with its own message.
        assertEquals("该账号已离职，无法登录", toast());
    }

    @Test
    public void staffSalesLoadWhenTheTabFirstShowsAndFollowThePickedRange() {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_staff");
        // The sales count isn't there until the staff sales tab is first shown.
        assertEquals(null, screen.find("tv_orderCount", 1, true));
        screen.click("员工销售");
        String today = new SimpleDateFormat("yy.MM.dd", Locale.CHINESE).format(new Date());
        // The default range runs from the month's 1st to today: the first six characters of
        // yy.MM.dd keep yy.MM. and 01 is added.
        assertEquals(today.substring(0, 6) + "01 - " + today, text("tv_date"));
        // The first row, 李娜: two paid orders on the 1st of this month and one today.
        assertEquals("3", text("tv_orderCount"));

        screen.click("tv_date");
        screen.click("tv_confirm");
        assertEquals("请选择开始时间", toast());
        // From the same day a year ago: her older orders count too.
        screen.click("tv_startTime");
        // The year wheel position works out to the two-digit year minus 1, which reaches last year
        // if the wheel's first entry is 2000.
        wheel("recyclerView1", Integer.parseInt("20" + today.substring(0, 2)) - 1 - 2000);
        screen.click("tv_endTime");
        screen.click("tv_confirm");
        // The label's start is last year's two-digit number followed by today's month and day, up
        // to today.
        assertEquals(Integer.parseInt(today.substring(0, 2)) - 1 + today.substring(2) + " - " + today, text("tv_date"));
        assertEquals("9", text("tv_orderCount"));
    }

    /**
     * Smooth-scrolls the first wheel with this id to the position, then settles the screen so the
     * picker can react before the next tap.
     */
    private void wheel(String id, int position) {
        ((RecyclerView) screen.find(id, 1, true)).smoothScrollToPosition(position);
        screen.settle();
    }
}
