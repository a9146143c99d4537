/*
 * Drives the app's login, agreement, banner and token screens under Robolectric through the
 * `screen` helper inherited from AppTest, checking the screen on top, toasts, view texts and the
 * user stored in UserInfoManager. Each test starts from a helper such as atLogin(), home(), mine()
 * or loggedIn() that signs in one of Backend's accounts. The endpoint test temporarily replaces
 * LoadData's static apiService with a recording proxy, sends one request per Api value, waits for
 * every answer and restores the field in a finally block. page() and banner() poll or settle the
 * UI until the web view or pager has caught up.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bolaa.niujia.backend.Backend;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.syrazo.niujia.manager.UserInfoManager;
import com.syrazo.niujia.network.Api;
import com.syrazo.niujia.network.ApiService;
import com.syrazo.niujia.network.LoadData;
import com.syrazo.niujia.network.SimpleRequestListener;
import com.syrazo.niujia.ui.common.ReadWebActivity;
import com.syrazo.niujia.ui.common.WebActivity;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.ui.user.LoginActivity;
import com.syrazo.niujia.ui.user.ProtocolActivity;
import com.syrazo.niujia.ui.user.RegisterActivity;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

/** J04 log in, J05 agreements and web pages, the Api -> endpoint mapping, a 401 answer. */
public class LoginTest extends AppTest {

    /**
     * Four accounts give four outcomes: a wrong password and a disabled account stay on the login
     * screen with a toast, a store under review lands in registration, and a sub-account reaches
     * the main screen.
     */
    @Test
    public void loginRoutesEachAccountByRoleAndStatus() {
        atLogin();
        logIn(Backend.MAIN_USER, "wrong1");
        assertToast("账号或密码错误");
        assertScreen(LoginActivity.class);

        screen.type("edit_account", Backend.DISABLED_USER);
        screen.type("edit_pwd", Backend.DISABLED_PWD);
        screen.click("tv_login");
        assertToast("账户已禁用，请联系管理员");
        assertScreen(LoginActivity.class);

        // a store still under review resumes its registration, prefilled from RegisterInfo
        screen.type("edit_account", Backend.PENDING_USER);
        screen.type("edit_pwd", Backend.PENDING_PWD);
        screen.click("tv_login");
        assertScreen(RegisterActivity.class);
        assertText("tv_errorMessage", "平台审核中，请耐心等待");
        // The pending store is not let in, yet its user name is already stored in UserInfoManager.
        assertEquals(Backend.PENDING_USER, UserInfoManager.INSTANCE.getUserName());

        // Going back from registration returns to the login form so the next account can be typed.
        screen.back();
        screen.type("edit_account", Backend.SUB_USER);
        screen.type("edit_pwd", Backend.SUB_PWD);
        screen.click("tv_login");
        assertScreen(MainActivity.class);
        // The user stored after this login carries the sub-account's role code.
        assertEquals("004", UserInfoManager.INSTANCE.getUser().getRoleCode());
    }

    /**
     * Until iv_check is ticked, both login and register answer only with the agreement toast;
     * after that, a blank account or password keeps the login button disabled.
     */
    @Test
    public void loginAsksForTheAgreementAnAccountAndAPassword() {
        atLogin();
        screen.type("edit_account", Backend.MAIN_USER);
        screen.type("edit_pwd", Backend.MAIN_PWD);
        screen.click("tv_login");
        assertEquals("需同意相关协议", toast());
        screen.click("tv_register");
        assertEquals("需同意相关协议", toast());

        screen.click("iv_check");
        // A single space counts as empty here: the button must stay disabled.
        screen.type("edit_account", " ");
        assertFalse(screen.find("tv_login", 1, true).isEnabled());
        screen.type("edit_account", Backend.MAIN_USER);
        screen.type("edit_pwd", " ");
        assertFalse(screen.find("tv_login", 1, true).isEnabled());
        assertScreen(LoginActivity.class);
        // None of these attempts stores a user.
        assertNull(UserInfoManager.INSTANCE.getUser());
    }

    /**
     * A service agreement link opens the reading screen, whose confirm button unlocks only after
     * 15 seconds and then returns RESULT_OK to the login screen.
     */
    @Test
    public void agreementLinksOpenTheArticleThatMustBeReadFor15Seconds() {
        atLogin();
        screen.click("平台服务协议》");
        assertScreen(ReadWebActivity.class);
        // The activity is kept before confirming, because once it finishes screen.top() no longer
        // returns it and its result code must still be read.
        Activity read = screen.top();
        assertTrue(text("tv_titleBar_title").endsWith("平台服务协议"));
        assertTrue(page().contains("平台服务协议"));
        assertFalse(screen.find("tv_confirm", 1, true).isEnabled());
        // Advances the clock past the reading time so the confirm button becomes enabled.
        screen.waitFor(Duration.ofSeconds(15));
        assertTrue(screen.find("tv_confirm", 1, true).isEnabled());
        assertText("tv_confirm", "我已阅读");
        screen.click("tv_confirm");
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        assertScreen(LoginActivity.class);

        // The second link opens the plain web screen, which has no reading timer.
        screen.click("《客户信息保护承诺书》");
        assertScreen(WebActivity.class);
        assertText("tv_titleBar_title", "客户信息保护承诺书");
        assertTrue(page().contains("客户信息保护承诺书"));
    }

    /**
     * An old store's protocol list has 13 entries, and the last one must open its own agreement
     * page.
     */
    @Test
    public void theProtocolListOfAnOldStoreEndsWithItsOwnAgreement() {
        mine(Backend.OLD_USER, Backend.OLD_PWD);
        screen.click("tv_protocol");
        assertScreen(ProtocolActivity.class);
        RecyclerView list = (RecyclerView) screen.find("recyclerView", 1, true);
        assertEquals(13, list.getAdapter().getItemCount());
        // Position 12 is the last of the 13 rows; it is scrolled into view so that its view exists
        // and can be clicked.
        list.scrollToPosition(12);
        screen.settle();
        // The row label only ends with the agreement title, so the first view text with that
        // ending is taken and clicked by its full text.
        screen.click(screen.views().stream().map(v -> v instanceof TextView ? ((TextView) v).getText().toString() : "")
                .filter(t -> t.endsWith("历史佣金债权债务变更同意书")).findFirst().get());
        assertScreen(WebActivity.class);
        assertTrue(page().contains("历史佣金债权债务变更同意书"));
    }

    @Test
    public void homeBannersOpenAWebPageAndAMaterialPage() {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        ViewPager banners = (ViewPager) screen.find("viewPager", 1, true);
        banner(banners, 0);
        assertScreen(WebActivity.class);
        assertText("tv_titleBar_title", "春季母婴节");
        // The first banner loads its page from the backend host given by the niujia.host system
        // property.
        assertEquals(System.getProperty("niujia.host") + "pages/spring-sale.html", shadowOf((WebView) screen.top().findViewById(R.id.webView)).getLastLoadedUrl());

        screen.back();
        // Index 2 is the third banner, which opens a material page built as html around the
        // material's image.
        banner(banners, 2);
        assertScreen(WebActivity.class);
        assertText("tv_titleBar_title", "新品种草素材");
        assertTrue(page().contains("files/material-advert-301-3.png"));
    }

    /** Taps the banner of that page once it is the one shown. */
    private void banner(ViewPager banners, int page) {
        banners.setCurrentItem(page, false);
        screen.settle();
        for (int i = 0; i < banners.getChildCount(); i++) {
            View v = banners.getChildAt(i);
            if (v.getLeft() == banners.getScrollX()) v.findViewById(R.id.iv_image).performClick();
        }
        screen.settle();
    }

    /** The Api value each request is built from reaches the ApiService method of its name, and that path is served. */
    @Test
    public void everyApiValueReachesItsEndpoint() throws Exception {
        // Lists only the Api values whose ApiService method name differs from the value's name
        // with its first letter lowered; every other value, such as UploadFile, is expected to
        // call uploadFile.
        Map<Api, String> method = new EnumMap<>(Api.class);
        method.put(Api.WxGoodsQR, "wxGoodsQRCode");
        method.put(Api.WxStoreQR, "wxStoreQRCode");
        method.put(Api.CheckAgreeProtocol, "checkConfirm");
        method.put(Api.ConfirmAgreeProtocol, "confirmProtocolConfirmation");
        method.put(Api.RegisterOCR, "ocr");
        method.put(Api.ActivationPhone, "getShopInfoTK");
        method.put(Api.ActivationSubmit, "toActive");
        method.put(Api.ActivationReject, "refuseToActive");
        method.put(Api.WithdrawSubmit, "withdraw");

        // apiService is a static field, so it is read and later written with a null target.
        Field field = LoadData.class.getDeclaredField("apiService");
        field.setAccessible(true);
        Object service = field.get(null);
        // A one-element array lets the proxy's lambda record the last method name.
        String[] called = new String[1];
        // The proxy records the called method's name and then forwards the call to the original
        // service, so real requests still reach the backend.
        field.set(null, Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class<?>[]{ApiService.class}, (p, m, args) -> {
            called[0] = m.getName();
            return m.invoke(service, args);
        }));
        // A few bytes in a temp file are enough as the file argument for the upload request.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Map<Api, String> answers = new EnumMap<>(Api.class);
        try {
            atLogin();
            // Api.Test is left out both here and in the final check.
            for (Api api : Api.values()) {
                if (api == Api.Test) continue;
                // Cleared before each request, so a value that never reaches the service fails
                // with null instead of the previous name.
                called[0] = null;
                LoadData<Object> data = new LoadData<>(api);
                data._setOnLoadingListener(new SimpleRequestListener<Object>() {
                    @Override
                    public void onLoadError(Api a, HttpRequest r, IHttpResult<Object> result, boolean isApiError, String message) {
                        answers.put(a, message);
                    }

                    @Override
                    public void onLoadComplete(Api a, HttpRequest r, IHttpResult<Object> result) {
                        answers.put(a, "ok");
                    }
                });
                // UploadFile is the one request that needs an argument: the path of the file to
                // send.
                if (api == Api.UploadFile) data._refreshData(photo.getPath());
                else data._refreshData();
                String name = api.name();
                // For example, WithdrawSubmit is looked up in the map and must call withdraw,
                // while an unmapped value such as UploadFile must call uploadFile.
                assertEquals(api.name(), method.getOrDefault(api, Character.toLowerCase(name.charAt(0)) + name.substring(1)), called[0]);
            }
            // Settles at most 20 times, stopping early once every value but Api.Test has an
            // answer; length - 1 accounts for that skipped value.
            for (int i = 0; i < 20 && answers.size() < Api.values().length - 1; i++) screen.settle();
        } finally {
            // Restores the original service even when an assertion fails, so later tests run
            // against the real field.
            field.set(null, service);
        }
        for (Api api : Api.values()) {
            if (api == Api.Test) continue;
            String answer = answers.get(api);
            assertNotNull(api.name(), answer);
            // Every value must get an answer, and an answer starting with the backend's
            // unknown-endpoint message means the value's path is not served.
            assertFalse(api + ": " + answer, answer.startsWith("接口不存在"));
        }
    }

    @Test
    public void aRejectedTokenLogsTheUserOutBackToLogin() {
        loggedIn(Backend.MAIN_USER, Backend.MAIN_PWD);
        assertNotNull(UserInfoManager.INSTANCE.getUser());
        // After the reset, the next request the app makes carries the token from before it; the
        // test expects that request to log the user out.
        Backend.reset();
        screen.click("tv_mine");
        screen.settle();
        assertNull(UserInfoManager.INSTANCE.getUser());
        assertScreen(LoginActivity.class);
        // The login screen comes back with the account of the logged-out user already filled in.
        assertText("edit_account", Backend.MAIN_USER);
    }

    /** The html the screen's web view shows, once its article has loaded. */
    private String page() {
        for (int i = 0; i < 10 && shadowOf((WebView) screen.top().findViewById(R.id.webView)).getLastLoadDataWithBaseURL() == null; i++) screen.settle();
        return shadowOf((WebView) screen.top().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }
}
