/*
 * Robolectric tests of logging out, app updates, account log-off, the customer-service chat and
 * the photo viewer. They steer the fake backend between steps: Backend.unavailable makes requests
 * fail while set, and Backend.release changes the version the update check offers, with its forced
 * flag and download URL. call reaches the backend directly to confirm server-side effects, and
 * lastOutside reads the newest intent the app sent out of itself.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.bolaa.niujia.backend.Backend;
import com.qiyukf.unicorn.ServiceActivity;
import com.selsaza.core.manager._FileManager;
import com.syrazo.niujia.manager.UserInfoManager;
import com.syrazo.niujia.ui.common.PhotoViewActivity;
import com.syrazo.niujia.ui.goods.GoodsDetailActivity;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.ui.user.HelpActivity;
import com.syrazo.niujia.ui.user.LoginActivity;
import com.syrazo.niujia.ui.user.LogoffAccountActivity;
import com.syrazo.niujia.ui.user.SettingActivity;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** J09 log out, J10 app update, J11 log off, J12 customer service, J35 photo viewer. */
public class SettingsTest extends AppTest {

    /**
     * The newest intent recorded in screen.outside; with none recorded get throws
     * IndexOutOfBoundsException.
     */
    private Intent lastOutside() {
        return screen.outside.get(screen.outside.size() - 1);
    }

    /** The backend's answer to an authenticated call made with that token. */
    private static String call(String path, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void logOutAsksFirstKeepsTheUserWhenTheRequestFailsAndEndsTheSession() throws IOException {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        // The token is captured before logging out so the server can later be shown to reject it.
        String token = UserInfoManager.INSTANCE.getUser().getToken();
        screen.click("tv_setting");
        screen.click("tv_logout");
        assertEquals("确认退出登录吗?", text("tv_message"));
        screen.click("tv_cancel");
        assertNull(screen.dialog());

        // The failure flag is set only for the confirm tap and cleared straight after, so the
        // toast and the later requests see a working backend; the failed request must leave the
        // user and the settings screen in place.
        Backend.unavailable = true;
        screen.click("tv_logout");
        screen.click("tv_confirm");
        Backend.unavailable = false;
        assertEquals("service unavailable", toast());
        assertScreen(SettingActivity.class);
        assertNotNull(UserInfoManager.INSTANCE.getUser());

        screen.click("tv_logout");
        screen.click("tv_confirm");
        assertScreen(LoginActivity.class);
        assertNull(UserInfoManager.INSTANCE.getUser());
        // After logout the login form keeps the account name filled in.
        assertEquals(Backend.MAIN_USER, text("edit_account"));
        // The server now answers the old token with code 401.
        assertTrue(call("njyx-user/account/logout", token).contains("\"code\":\"401\""));
    }

    @Test
    public void updateIsOfferedAtLoginAndFromSettingsAndTheApkInstalls() {
        // Clearing the checked-version flag makes the login screen run the update check, which
        // sets the flag again.
        Constant.INSTANCE.setHasCheckVersion(false);
        atLogin();
        until(() -> screen.dialog() != null);
        assertEquals("V" + Backend.LATEST_VERSION, text("tv_version"));
        screen.click("iv_close");
        assertNull(screen.dialog());
        assertTrue(Constant.INSTANCE.getHasCheckVersion());

        logIn(Backend.MAIN_USER, Backend.MAIN_PWD);
        // After login a notice dialog appears first and must be dismissed before the mine tab can
        // be reached.
        until(() -> screen.find("我知道了", 1, false) != null);
        screen.click("我知道了");
        screen.click("tv_mine");
        screen.click("tv_setting");
        screen.click("tv_check");
        screen.click("tv_update");
        until(() -> !screen.outside.isEmpty());
        Intent install = lastOutside();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points through the app's file provider at the apk in its cache
        // directory.
        assertEquals("content://com.bolaa.niujia.fileprovider/cache/" + Backend.LATEST_VERSION + ".apk", install.getDataString());
        // The downloaded file must hold 256 * 1024 = 262144 bytes.
        assertEquals(256 * 1024, new File(_FileManager.getCacheDir(), Backend.LATEST_VERSION + ".apk").length());
        assertEquals(100, ((ProgressBar) screen.dialog().findViewById(R.id.progress)).getProgress());
        screen.click("iv_close");

        Backend.release("3.1.14", false, null);
        screen.click("tv_check");
        // A release of 3.1.14 gives the up-to-date toast and opens no dialog.
        assertEquals("已是最新版本", toast());
        assertNull(screen.dialog());

        Backend.release("3.3.0", false, "");
        screen.click("tv_check");
        screen.click("tv_update");
        // An empty download URL gives a toast on the update tap instead of a download.
        assertEquals("下载地址不存在", toast());
        screen.click("iv_close");

        // a forced update to a web page: no way to close it
        Backend.release("3.3.0", true, "https://example.com/app");
        screen.click("tv_check");
        assertEquals("V3.3.0", text("tv_version"));
        // A forced update shows no close button, and back leaves its dialog open.
        assertNull(screen.find("iv_close", 1, true));
        screen.back();
        assertNotNull(screen.dialog());
        screen.click("tv_update");
        // A web page URL is opened as an outside intent instead of being downloaded.
        assertEquals("https://example.com/app", lastOutside().getDataString());
    }

    @Test
    public void aFailedApkDownloadInstallsNothingAndGivesTheButtonsBack() {
        // the apk is gone from the server (HTTP 404)
        Backend.release("3.3.0", false, Backend.start() + "files/gone.apk");
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_setting");
        screen.click("tv_check");
        screen.click("tv_update");
        // After a failed download the update button shows again and no install intent was sent.
        assertTrue(until(() -> screen.find("tv_update", 1, true) != null));
        assertTrue(screen.outside.isEmpty());
        screen.click("iv_close");

        // no connection to the download server
        Backend.release("3.3.1", false, "http://127.0.0.1:1/niujia-3.3.1.apk");
        screen.click("tv_check");
        screen.click("tv_update");
        assertTrue(until(() -> screen.find("tv_update", 1, true) != null));
        // After a connection failure the close button is back too.
        assertNotNull(screen.find("iv_close", 1, true));
    }

    @Test
    public void logOffConfirmedEndsTheAccount() {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_help");
        screen.click("tv_destroy");
        screen.click("tv_cancel");
        // Cancelling the first log-off prompt stays on the help screen.
        assertScreen(HelpActivity.class);

        screen.click("tv_destroy");
        screen.click("tv_confirm");
        screen.click("tv_cancel");
        // Confirming the first prompt reaches the log-off screen; the tv_cancel tap that follows
        // still leaves it there.
        assertScreen(LogoffAccountActivity.class);
        screen.click("tv_confirm");
        screen.click("确认注销");
        assertEquals("账号已注销，感谢您的使用", toast());
        assertScreen(LoginActivity.class);
        assertNull(UserInfoManager.INSTANCE.getUser());

        logIn(Backend.MAIN_USER, Backend.MAIN_PWD);
        // The logged-off account is refused at login and stays on the login screen.
        assertEquals("该账号已注销，无法登录", toast());
        assertScreen(LoginActivity.class);
    }

    @Test
    public void serviceChatCarriesTheStoreCountsUnreadRepliesAndThePhoneDials() throws IOException {
        mine(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("tv_service");
        assertScreen(ServiceActivity.class);
        assertEquals("联系客服", text("title"));
        assertEquals("来源：我的页面", text("summary"));
        // The chat's user card carries the store's id built from the shop id, its name, the masked
        // phone and the store role.
        assertEquals("用户：" + Backend.MAIN_SHOP_ID + "_store_LNOC000505M1\nreal_name：优选门店·滨江旗舰店\nmobile_phone：138****0001\n角色：门店", text("text2"));
        File photo = File.createTempFile("shelf", ".png");
        // The picked file holds three arbitrary bytes; only its name is checked in the chat.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        screen.click("图片");
        assertTrue(screen.galleryOpen());
        screen.pick(photo);
        screen.waitFor(Duration.ofSeconds(3));
        // The picked image appears in the chat by file name, followed by the service's reply.
        assertTrue(text("text1").contains("我：[图片] " + photo.getName() + "\n客服：已收到您的消息"));

        // the reply comes once the chat is closed: unread on the mine tab until the chat opens again
        screen.type("edit", "你好");
        screen.click("发送");
        screen.back();
        screen.waitFor(Duration.ofSeconds(3));
        // The reply arriving after the chat closed shows as one unread on the mine tab.
        assertEquals("1", text("tv_unReadCount"));
        screen.click("tv_service");
        assertTrue(text("text1").endsWith("我：你好\n客服：已收到您的消息「你好」"));
        screen.back();
        // Opening the chat again clears the unread badge.
        assertNull(screen.find("tv_unReadCount", 1, true));

        screen.click("tv_help");
        assertEquals(Backend.SERVICE_TEL, text("tv_phone"));
        screen.click("tv_phone");
        assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
        assertEquals("tel:" + Backend.SERVICE_TEL, lastOutside().getDataString());
        screen.back();
        screen.click("layout_store");
        // Earlier intents are cleared so the assertion can only see the one sent by this tap.
        screen.outside.clear();
        screen.click("tv_phone");
        // The store screen's phone dials the same service number as the help screen.
        assertEquals("tel:" + Backend.SERVICE_TEL, lastOutside().getDataString());
    }

    @Test
    public void staffChatFromGoodsDetailShowsTheStaffAndItsBadge() {
        // The sub account logs in, so the chat must describe a staff member instead of the store.
        home(Backend.SUB_USER, Backend.SUB_PWD);
        screen.click("tv_goods");
        screen.type("edit_query", "爱他美");
        screen.click("tv_search");
        until(() -> screen.find("tv_name", 1, true) != null);
        screen.click("tv_name");
        assertScreen(GoodsDetailActivity.class);
        screen.click("tv_service");
        assertEquals("来源：商品详情", text("summary"));
        assertTrue(text("text2").contains("_staff_LNOC000505M1\n"));
        // The user card ends with the staff role line.
        assertTrue(text("text2").endsWith("\n角色：员工"));
        screen.type("edit", "有货吗");
        screen.click("发送");
        screen.back();
        screen.waitFor(Duration.ofSeconds(3));
        // The staff chat gets its own unread badge once the reply arrives.
        assertEquals("1", text("tv_unReadCount"));
    }

    @Test
    public void photoViewerOpensAtTheTappedImageAndATapClosesIt() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        // Tapping the full-text link shows the post's images before the 8th is tapped.
        screen.click("全文");
        screen.click("iv_image", 8);
        assertScreen(PhotoViewActivity.class);
        ViewPager pager = (ViewPager) screen.find("viewPager", 1, true);
        // The pager holds 8 images and opens at index 4.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());
        // A tap on the image closes the viewer and returns to the main screen.
        screen.click("iv_image");
        assertScreen(MainActivity.class);
    }
}
