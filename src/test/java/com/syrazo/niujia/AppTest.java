package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app against the backend replacement, driven through its screens as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set by atLogin and the relaunching tests; closed after every test.
     */
    protected StartApp.Screen screen;

    /**
     * Started once per test class; each test only resets it in seed.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** A fresh install against the seeded backend (the app's stored state is cached in its objects). */
    @Before
    public void seed() throws ReflectiveOperationException {
        // The backend is reseeded before the app's own state is cleared, so the first request of a
        // test sees the seeded data.
        Backend.reset();
        // FileProvider keeps the roots it read, but each test has a new data directory
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // These singletons outlive a test, so each is set back to what a fresh install holds;
        // HasCheckVersion starts true.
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
        // No customer-service session or activity of the last test carries into this one.
        QiYu.INSTANCE.closeMainActivity();
        Unicorn.logout();
    }

    @After
    public void closeScreens() {
        // Null when the test failed before any screen was launched.
        if (screen != null) screen.close();
    }

    /** A start after the agreement and the guide: the login screen. */
    protected StartApp.Screen atLogin() {
        // Skips the agreement and the guide, so the launch lands on the login screen.
        Constant.INSTANCE.setAgreePrivate(true);
        Constant.INSTANCE.setFirstUse(false);
        // Kept in the field so that closeScreens closes it.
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

    /** Logged in and past the notice the home screen shows once its data has come. */
    protected void home(String user, String password) {
        loggedIn(user, password);
        // The notice comes only after the home data has loaded, so a tap without the wait finds
        // nothing.
        waitFor("我知道了");
        screen.click("我知道了");
    }

    /** The mine tab, the home notice closed. */
    protected void mine(String user, String password) {
        home(user, password);
        screen.click("tv_mine");
    }

    /** The top screen made anew from its saved state, as a turned phone or a restored process does. */
    protected void recreate() {
        screen.top().recreate();
        // Lets the new instance run its lifecycle before the test looks at it.
        screen.settle();
    }

    /** Lets the app work until the condition holds (requests and timers answer at their own pace); whether it does. */
    protected boolean until(BooleanSupplier done) {
        // At most 60 waits of 300 ms, 18 s of app time. A timeout does not fail here; the
        // assertion that follows reports what was shown.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) screen.waitFor(Duration.ofMillis(300));
        return done.getAsBoolean();
    }

    protected void waitFor(String idOrText) {
        until(() -> screen.find(idOrText, 1, false) != null);
    }

    /** Screens reached through the server may take more than one settle on a busy machine. */
    protected void assertScreen(Class<? extends Activity> expected) {
        // top() may be null between two screens.
        until(() -> screen.top() != null && screen.top().getClass() == expected);
        assertEquals(expected, screen.top().getClass());
    }

    protected void assertToast(String expected) {
        until(() -> expected.equals(toast()));
        assertEquals(expected, toast());
    }

    /** The text once the screen shows it. */
    protected void assertText(String id, String expected) {
        // Waits on shown(), which tolerates a missing view. It then asserts through text(), which
        // fails with an exception if the view is missing or not a TextView.
        until(() -> expected.equals(shown(id)));
        assertEquals(expected, text(id));
    }

    protected static String toast() {
        // The latest toast of the whole test, so an older toast with the same text also passes.
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(String id) {
        return text(id, 1);
    }

    /**
     * n counts matches from 1; a missing view gives a NullPointerException here.
     */
    protected String text(String id, int n) {
        return ((TextView) screen.find(id, n, true)).getText().toString();
    }

    /** The view's text, or "" while no such text view shows. */
    protected String shown(String id) {
        View v = screen.find(id, 1, true);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    protected int rows(String id) {
        // Counts every adapter item, a footer row included.
        return ((RecyclerView) screen.find(id, 1, true)).getAdapter().getItemCount();
    }
}
