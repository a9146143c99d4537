/*
 * Robolectric tests of how a launch is routed by the agreement and guide flags kept in Constant
 * and by a stored login. Each test starts the app with StartApp.Screen.launch, passing extras
 * where a notification opened it, then checks the top activity. The private assertScreen overload
 * checks a given Screen rather than the inherited screen field.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bolaa.niujia.StartApp;
import com.bolaa.niujia.backend.Backend;
import com.qiyukf.unicorn.ServiceActivity;
import com.syrazo.niujia.ui.common.PrivacyAgreementActivity;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.ui.user.GuidePageActivity;
import com.syrazo.niujia.ui.user.LoginActivity;

import org.junit.Test;

/** J01 start and routing, J02 the privacy agreement, J03 the welcome guide. */
public class StartTest extends AppTest {

    @Test
    public void firstStartAsksForTheAgreementThenShowsTheGuideThenLogin() {
        screen = StartApp.Screen.launch();
        assertScreen(PrivacyAgreementActivity.class);

        screen.click("tv_confirm");
        // Accepting the agreement sets the agreed flag before the guide opens.
        assertTrue(Constant.INSTANCE.isAgreePrivate());
        assertScreen(GuidePageActivity.class);

        screen.click("tv_confirm");
        // Finishing the guide clears the first-use flag and opens login.
        assertFalse(Constant.INSTANCE.isFirstUse());
        assertScreen(LoginActivity.class);
        screen.back();
        // A null top activity after back means no activity is left open.
        assertEquals(null, screen.top());
    }

    @Test
    public void decliningTheAgreementStillShowsTheGuideButAsksAgainNextTime() {
        screen = StartApp.Screen.launch();
        screen.click("tv_cancel");
        // Declining leaves the agreed flag unset, which is why the next launch shows the agreement
        // again.
        assertFalse(Constant.INSTANCE.isAgreePrivate());
        assertScreen(GuidePageActivity.class);
        screen.back();  // the splash is gone too: back leaves the app
        assertEquals(null, screen.top());
        screen = StartApp.Screen.launch();
        assertScreen(PrivacyAgreementActivity.class);
    }

    @Test
    public void aSeenGuideGoesToLoginAndALoggedInAccountToTheMainScreen() {
        // atLogin returns the screen it started, which must show login.
        assertScreen(LoginActivity.class, atLogin());
        logIn(Backend.MAIN_USER, Backend.MAIN_PWD);
        assertScreen(MainActivity.class);

        // A fresh launch with the stored login skips login and opens the main screen.
        screen = StartApp.Screen.launch();
        assertScreen(MainActivity.class);
    }

    @Test
    public void aCustomerServiceNotificationOpensTheChat() {
        Bundle extras = new Bundle();
        // A launch carrying this notification extra opens the chat, which reports the notification
        // as its source.
        extras.putString("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT", "1");
        screen = StartApp.Screen.launch(extras);
        assertScreen(ServiceActivity.class);
        assertEquals("来源：通知", text("summary"));
    }

    private void assertScreen(Class<?> expected, StartApp.Screen s) {
        // Compares the exact class of the given screen's top activity, so a subclass would not
        // match.
        assertEquals(expected, s.top().getClass());
    }
}
