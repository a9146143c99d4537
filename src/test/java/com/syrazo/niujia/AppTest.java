package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bolaa.niujia.StartApp;
import com.bolaa.niujia.backend.Backend;
import com.qiyukf.unicorn.api.Unicorn;
import com.syrazo.niujia.manager.UserInfoManager;
import com.syrazo.niujia.tools.QiYu;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app against the backend replacement, driven through its screens as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StartApp.Screen screen;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** A fresh install against the seeded backend (the app's stored state is cached in its objects). */
    @Before
    public void seed() throws ReflectiveOperationException {
        Backend.reset();
        // FileProvider keeps the roots it read, but each test has a new data directory
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Constant.INSTANCE.setAgreePrivate(false);
        Constant.INSTANCE.setFirstUse(true);
        Constant.INSTANCE.setStatisticsVersionName(null);
        Constant.INSTANCE.setHasCheckVersion(true);
        UserInfoManager.INSTANCE.setUser(null);
        UserInfoManager.INSTANCE.setStore(null);
        UserInfoManager.INSTANCE.setUserName(null);
        UserInfoManager.INSTANCE.setPassword(null);
        UserInfoManager.INSTANCE.setServiceTel(null);
        UserInfoManager.INSTANCE.setGrayTheme(false);
        QiYu.INSTANCE.closeMainActivity();
        Unicorn.logout();
    }

    @After
    public void closeScreens() {
        if (screen != null) screen.close();
    }

    /** A start after the agreement and the guide: the login screen. */
    protected StartApp.Screen atLogin() {
        Constant.INSTANCE.setAgreePrivate(true);
        Constant.INSTANCE.setFirstUse(false);
        return screen = StartApp.Screen.launch();
    }

    protected void logIn(String user, String password) {
        screen.click("iv_check");
        screen.type("edit_account", user);
        screen.type("edit_pwd", password);
        screen.click("tv_login");
    }

    /** Logged in from the login screen: the main screen. */
    protected StartApp.Screen loggedIn(String user, String password) {
        atLogin();
        logIn(user, password);
        return screen;
    }

    protected void assertScreen(Class<? extends Activity> expected) {
        assertEquals(expected, screen.top().getClass());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(String id) {
        return ((android.widget.TextView) screen.find(id, 1, true)).getText().toString();
    }
}
