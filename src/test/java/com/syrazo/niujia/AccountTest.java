/*
 * Drives the app's account screens end to end through the inherited screen helper: resetting a
 * password with an SMS code, registering a new store, editing a store that is under review or
 * rejected, and activating an old store by phone or refusing to. Each test starts at the login
 * screen through atLogin and takes SMS codes and fixture accounts from Backend, so outcomes depend
 * on that backend's state. The reset test changes MAIN_USER's password, and the refusal test
 * leaves ACTIVATE_PHONE2 refused. Image slots are filled by upload, which writes a temporary PNG,
 * picks it in the gallery and polls imageUrl until the slot's UploadImageView reports a URL.
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bolaa.niujia.backend.Backend;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.ui.user.ActivationRegisterActivity;
import com.syrazo.niujia.ui.user.ActivationStatusActivity;
import com.syrazo.niujia.ui.user.FindPwdActivity;
import com.syrazo.niujia.ui.user.LoginActivity;
import com.syrazo.niujia.ui.user.RegisterActivity;
import com.syrazo.niujia.ui.user.RegisterStatusActivity;
import com.syrazo.niujia.widget.UploadImageView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** J06 reset a password by SMS, J07 register a store, J08 activate an old-system store or refuse. */
public class AccountTest extends AppTest {
    /**
     * Unregistered phone used both to fetch the APP_REGISTER SMS code and as the new store's login
     * account.
     */
    private static final String NEW_PHONE = "13811112222";
    /**
     * ID number the screens accept. It is typed as the legal person's ID and as the bank account
     * holder's ID in both registration and activation.
     */
    private static final String ID_NO = "11010519491231002X";

    @Test
    public void aPasswordResetBySmsReplacesTheOldPassword() {
        atLogin();
        screen.click("tv_findPwd");
        assertScreen(FindPwdActivity.class);
        // A ten-digit number must leave the get-code button disabled, while the full MAIN_USER
        // number enables it.
        screen.type("edit_phone", "1380000000");
        assertFalse(enabled("tv_getCode"));
        screen.type("edit_phone", Backend.MAIN_USER);
        assertTrue(enabled("tv_getCode"));
        screen.click("tv_getCode");
        assertFalse(enabled("tv_getCode"));
        // Once clicked, the button shows a seconds countdown and stays disabled until the
        // countdown ends.
        assertTrue(text("tv_getCode").endsWith("s后重新获取"));
        screen.type("edit_code", Backend.smsCode(Backend.MAIN_USER, "APP_RESET_PWD"));
        screen.type("edit_pwd", "654321");
        screen.type("edit_pwd2", "654322");
        screen.click("tv_confirm");
        assertEquals("输入的两次密码不一致", toast());
        // Waits 60 seconds so the countdown has ended, after which the button must show its
        // original label and be clickable again.
        screen.waitFor(Duration.ofSeconds(60));
        assertText("tv_getCode", "获取验证码");
        assertTrue(enabled("tv_getCode"));

        // Only the confirmation field is corrected, so the code and the first password typed
        // before the wait must still be held by the form.
        screen.type("edit_pwd2", "654321");
        screen.click("tv_confirm");
        assertScreen(LoginActivity.class);
        assertToast("密码重置成功，请使用新密码登录");
        logIn(Backend.MAIN_USER, Backend.MAIN_PWD);
        // The old password must now fail. Only edit_pwd is retyped next, so the account typed by
        // logIn stays in its field.
        assertToast("账号或密码错误");
        screen.type("edit_pwd", "654321");
        screen.click("tv_login");
        assertScreen(MainActivity.class);
    }

    @Test
    public void registeringAStoreEndsOnTheSuccessScreenAndAwaitsReview() throws IOException {
        atLogin();
        // Both registration tests click iv_check before tv_register.
        screen.click("iv_check");
        screen.click("tv_register");
        screen.type("edit_phone", NEW_PHONE);
        screen.click("tv_getCode");
        screen.type("edit_code", Backend.smsCode(NEW_PHONE, "APP_REGISTER"));
        screen.click("tv_confirm");
        assertScreen(RegisterActivity.class);
        assertText("tv_phone", NEW_PHONE);

        screen.type("edit_name", "王小明");
        screen.type("edit_pwd", "888888");
        screen.type("edit_pwd2", "888888");
        screen.type("edit_registerCode", Backend.INVITE_CODE);
        screen.type("edit_storeName", "文三路母婴店");
        screen.click("tv_address");
        screen.click("浙江省");
        screen.click("杭州市");
        screen.click("西湖区");
        screen.click("button1");
        assertText("tv_address", "浙江省 杭州市 西湖区");
        screen.type("edit_address", "文三路100号");
        // All eight slots are uploaded, including the face photo iv_face, which activation does
        // not use.
        for (String slot : new String[]{"iv_storeHeader", "iv_store", "iv_business", "iv_front", "iv_back", "iv_faceFront", "iv_faceBack", "iv_face"}) {
            upload(slot);
        }
        String header = imageUrl("iv_storeHeader");
        // The URL must begin with the niujia.host system property plus "files/". If the property
        // is unset, the prefix becomes "nullfiles/" and the check fails.
        assertTrue(header, header.startsWith(System.getProperty("niujia.host") + "files/"));
        String face = imageUrl("iv_face");
        screen.type("edit_businessName", "文三路母婴店");
        screen.type("edit_businessCode", "91330106MA2H0001");
        screen.type("edit_legalName", "王小明");
        screen.type("edit_legalNumber", ID_NO);
        screen.type("edit_bankNo", "6222020000000001");
        screen.type("edit_bankOpen", "王小明");
        screen.type("edit_bankName", "工商银行");
        screen.type("edit_bankLegalNumber", ID_NO);
        screen.type("edit_phone", NEW_PHONE);
        screen.click("iv_agree");
        screen.click("layout_protocol");
        screen.click("tv_submit");
        assertScreen(RegisterStatusActivity.class);
        screen.click("tv_confirm");
        assertScreen(LoginActivity.class);

        screen.type("edit_account", NEW_PHONE);
        screen.type("edit_pwd", "888888");
        screen.click("tv_login");
        // A store awaiting review that logs in is sent back to the registration form. That form
        // must show the review notice and the store name and image URLs saved at submission.
        assertScreen(RegisterActivity.class);
        assertText("tv_errorMessage", "平台审核中，请耐心等待");
        assertText("edit_storeName", "文三路母婴店");
        assertEquals(header, imageUrl("iv_storeHeader"));
        assertEquals(face, imageUrl("iv_face"));
    }

    @Test
    public void registrationChecksThePhoneTheAddressAndTheIdNumber() throws IOException {
        atLogin();
        screen.click("iv_check");
        screen.click("tv_register");
        // The number has eleven digits but begins with 2, and the rejection must come as a toast
        // after confirm.
        screen.type("edit_phone", "23800000001");
        screen.type("edit_code", "123456");
        screen.click("tv_confirm");
        assertEquals("手机号有误，请重新输入", toast());

        screen.back();
        screen.type("edit_account", Backend.REJECTED_USER);
        screen.type("edit_pwd", Backend.REJECTED_PWD);
        screen.click("tv_login");
        assertScreen(RegisterActivity.class);
        assertText("tv_errorMessage", "审核未通过：营业执照照片不清晰，请重新上传后提交");
        screen.type("edit_registerCode", Backend.INVITE_CODE);
        // "福华三路8" counts as incomplete, "1234567" as malformed, and "福华三路88号" passes, so the next
        // toast concerns the ID number.
        screen.type("edit_address", "福华三路8");
        screen.click("tv_submit");
        assertEquals("请输入完整详细地址", toast());
        screen.type("edit_address", "1234567");
        screen.click("tv_submit");
        assertEquals("详细地址输入有误", toast());
        screen.type("edit_address", "福华三路88号");
        screen.type("edit_legalNumber", "440304198912127789");
        screen.click("tv_submit");
        assertEquals("输入的法人身份证号有误", toast());
        assertScreen(RegisterActivity.class);

        // a new licence photo is read back into the licence fields
        String licenceName = text("edit_businessName");
        // Overwriting the name with "?" means the expected value can only come back through the
        // new licence upload.
        screen.type("edit_businessName", "?");
        // Clicks tv_upload_text at index 3 before the licence slot is uploaded again.
        screen.click("tv_upload_text", 3);
        upload("iv_business");
        assertText("edit_businessName", licenceName);
    }

    @Test
    public void activatingAnOldStoreCreatesItsAccount() throws IOException {
        atLogin();
        screen.click("tv_activation");
        // With no phone entered, confirm starts out disabled.
        assertFalse(enabled("tv_confirm"));
        screen.type("edit_phone", "13600000009");
        screen.click("tv_confirm");
        // An unknown phone is reported in tv_error on the same screen rather than as a toast.
        assertText("tv_error", "未查询到该手机号对应的门店，请核对后重新输入");
        screen.type("edit_phone", Backend.ACTIVATE_PHONE);
        screen.click("tv_confirm");
        assertScreen(ActivationRegisterActivity.class);
        assertText("tv_storeName", "宝贝王国母婴店");

        screen.type("edit_pwd", "777777");
        screen.type("edit_pwd2", "777777");
        screen.click("tv_addressArea");
        // Only the district is clicked, and the check expects the province and city to be filled
        // in already.
        screen.click("滨江区");
        screen.click("button1");
        assertText("tv_addressArea", "浙江省 杭州市 滨江区");
        for (String slot : new String[]{"iv_storeHeader", "iv_store", "iv_business", "iv_front", "iv_back", "iv_faceFront", "iv_faceBack"}) {
            upload(slot);
        }
        // The legal name must already be present after the uploads without being typed.
        assertText("edit_legalName", "钱芳");
        screen.type("edit_legalNumber", "110105194912310021");
        screen.click("tv_submit");
        // This ID number is refused at verification. Replacing it with ID_NO lets the same submit
        // succeed.
        assertEquals("验证不通过，请确认法人身份证号码是否正确", toast());
        screen.type("edit_legalNumber", ID_NO);
        screen.type("edit_bankNo", "6222020000000002");
        screen.type("edit_bankOpen", "钱芳");
        screen.type("edit_bankName", "农业银行");
        screen.type("edit_bankLegalNumber", ID_NO);
        screen.type("edit_phone", Backend.ACTIVATE_PHONE);
        screen.click("iv_agree");
        screen.click("layout_protocol");
        screen.click("tv_submit");
        assertScreen(ActivationStatusActivity.class);
        assertText("tv_status", "提交成功");
        screen.click("tv_confirm");
        assertScreen(LoginActivity.class);

        // The password chosen during activation must log straight into the main screen.
        logIn(Backend.ACTIVATE_PHONE, "777777");
        assertScreen(MainActivity.class);
    }

    @Test
    public void refusingActivationNeedsAReasonAndLocksTheStore() {
        atLogin();
        screen.click("tv_activation");
        screen.type("edit_phone", Backend.ACTIVATE_PHONE2);
        screen.click("tv_confirm");
        screen.click("tv_cancel");
        // After tv_cancel, confirm stays disabled until a reason is typed.
        assertFalse(enabled("tv_confirm"));
        screen.type("edit_message", "门店已转让");
        screen.click("tv_confirm");
        assertScreen(ActivationStatusActivity.class);
        assertText("tv_status", "拒绝成功");
        screen.click("tv_confirm");
        assertScreen(LoginActivity.class);

        screen.click("tv_activation");
        screen.type("edit_phone", Backend.ACTIVATE_PHONE2);
        screen.click("tv_confirm");
        assertScreen(ActivationRegisterActivity.class);
        // Entering the refused phone again opens the form with the refusal reason shown.
        assertText("tv_errorMessage", "已拒绝激活：门店已转让");
        // No tv_submit view is found, so the refused store cannot be submitted again.
        assertNull(screen.find("tv_submit", 1, true));
    }

    /**
     * Reads the enabled state of the view found for id. If find returns null, as it can, the call
     * throws NullPointerException.
     */
    private boolean enabled(String id) {
        return screen.find(id, 1, true).isEnabled();
    }

    /** Picks a photo from the gallery for an image slot and waits for its upload. */
    private void upload(String slot) throws IOException {
        // Each call writes the same fixed image bytes to a new temporary .png file.
        File f = File.createTempFile("photo", ".png");
        Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        screen.click(slot);
        screen.pick(f);
        // Settles the screen up to ten times until the slot reports a URL. If none appears, it
        // returns without failing, and only the caller's later assertions catch that.
        for (int i = 0; i < 10 && imageUrl(slot) == null; i++) screen.settle();
    }

    private String imageUrl(String slot) {
        // A slot that is not an UploadImageView throws ClassCastException. A null result means the
        // upload has not finished.
        return ((UploadImageView) screen.find(slot, 1, true)).getImageUrl();
    }
}
