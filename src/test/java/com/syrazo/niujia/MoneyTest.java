/*
 * Checks the money screens of a logged-in store against the backend itself: each test drives the
 * UI through the `screen` helper and compares what is shown with the data that post() fetches
 * directly from the same server. post() sends JSON with the current user's token, requires the
 * answer's success flag and returns its data, so every use needs a user logged in by home().
 * codes() asks for the first page of a list endpoint and picks out one field, while earnings() and
 * history() read the same field from the adapters of the money screen's two fragments, so the two
 * sides can be compared row by row. The list reloads asynchronously, so those comparisons are
 * retried through until().
 */
package com.syrazo.niujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bolaa.niujia.backend.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.syrazo.niujia.entity.WithdrawHistoryEntity;
import com.syrazo.niujia.ui.main.MainActivity;
import com.syrazo.niujia.ui.order.OrderDetailActivity;
import com.syrazo.niujia.ui.store.MoneyManagerActivity;
import com.syrazo.niujia.ui.store.MoneyMangerEarningsFragment;
import com.syrazo.niujia.ui.store.WithdrawActivity;
import com.syrazo.niujia.ui.store.WithdrawDetailActivity;
import com.syrazo.niujia.ui.user.BankAccountActivity;
import com.syrazo.niujia.ui.user.BankAccountEditActivity;
import com.syrazo.niujia.ui.user.BankAccountInfoActivity;
import com.syrazo.niujia.widget.dialog.ProtocolDialog;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** J28 earnings and withdrawal history, J29 withdraw (behind the agreement), J30 payout bank accounts. */
public class MoneyTest extends AppTest {

    /**
     * Path prefix of the account endpoints, joined with the endpoint name in post() and codes().
     */
    private static final String ACCOUNT = "njyx-user/fore/account/";

    @Test
    public void tilesTabsAndFiltersShowTheServersRecords() throws Exception {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("layout_12");
        // Kept so its fragments can be read through earnings() and history().
        MoneyManagerActivity money = (MoneyManagerActivity) screen.top();
        // The four tiles must show the income_detail amounts exactly as the server formats them.
        JsonObject info = post(ACCOUNT + "income_detail", "{}").getAsJsonObject();
        assertEquals(info.get("canApplyAmount").getAsString(), text("tv_amount"));
        assertEquals(info.get("unIncomeAmount").getAsString(), text("tv_un"));
        assertEquals(info.get("applyingAmount").getAsString(), text("tv_ing"));
        assertEquals(info.get("remitAmount").getAsString(), text("tv_ed"));
        // The 待入账 tile opens on its tab.
        assertTrue(tab(2).isSelected());
        // The second tab lists the earnings with incomeStatus 0, in the server's order.
        assertEquals(codes("earning_order_pages", "{\"incomeStatus\":\"0\"}", "orderCode"), earnings(money));
        String code = earnings(money).get(0);
        screen.click("tv_orderCode");
        assertScreen(OrderDetailActivity.class);
        // The detail screen receives the tapped row's order code as an intent extra.
        assertEquals(code, screen.top().getIntent().getStringExtra("JASJFSALFJSA"));
        screen.back();
        screen.click("已提现");
        // Switching tab reloads the list asynchronously, so the comparison is retried until the
        // rows match incomeStatus 2.
        assertTrue(until(() -> codes("earning_order_pages", "{\"incomeStatus\":\"2\"}", "orderCode").equals(earnings(money))));

        screen.click("tv_history");
        assertTrue(screen.find("tv_history", 1, true).isSelected());
        assertFalse(screen.find("tv_order", 1, true).isSelected());
        assertEquals("审核拒绝", tab(3).getText().toString());
        // Without a filter, the history shows the server's first page of withdrawal requests.
        assertEquals(codes("apply_pages", "{}", "id"), history(money));
        screen.click("审核拒绝");
        // The rejected-review filter corresponds to status 2 on the server, and exactly one
        // request is in it.
        assertTrue(until(() -> codes("apply_pages", "{\"status\":\"2\"}", "id").equals(history(money))));
        assertEquals(1, history(money).size());
        assertEquals("备注说明：提现账户户名与门店法人不一致，请更换账户后重新申请", text("tv_note"));
        screen.click("tv_code");
        assertScreen(WithdrawDetailActivity.class);
        String id = history(money).get(0);
        assertEquals(id, screen.top().getIntent().getStringExtra("EXTRA-ID"));
        // The detail screen of that request must list as many rows as the server's apply_orders
        // gives for its id.
        int rows = codes("apply_orders", "{\"id\":\"" + id + "\"}", "orderCode").size();
        assertTrue(rows > 0);
        // rows is assigned once, so it can be read inside the lambda.
        assertTrue(until(() -> rows == list(screen.top().findViewById(com.syrazo.niujia.R.id.recyclerView)).getItemCount()));
        screen.back();
        // The last filters lie past the screen's edge.
        screen.swipe("recyclerViewTab", 4);
        screen.click("已作废");
        // The voided filter corresponds to status 6.
        assertTrue(until(() -> codes("apply_pages", "{\"status\":\"6\"}", "id").equals(history(money))));
        assertEquals("备注说明：提现申请已作废", text("tv_note"));

        // After recreation a new activity instance is on top, so the filters are checked against
        // its restored fragments.
        recreate();  // a turned phone: the filters reach the restored pages
        MoneyManagerActivity again = (MoneyManagerActivity) screen.top();
        screen.click("tv_order");
        screen.click("已提现");
        assertTrue(until(() -> codes("earning_order_pages", "{\"incomeStatus\":\"2\"}", "orderCode").equals(earnings(again))));
    }

    @Test
    public void withdrawingAsksForTheAgreementUntilItIsGiven() throws Exception {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        screen.click("layout_11");
        screen.click("tv_withdraw");
        assertTrue(screen.dialog() instanceof ProtocolDialog);
        screen.click("tv_confirm");
        assertEquals("请先阅读《关于部分服务方用户发票开具的通知》", toast());
        screen.click("tv_cancel");
        assertNull(screen.dialog());
        assertScreen(MoneyManagerActivity.class);
        // Cancelling leaves the server's record unchanged.
        assertEquals("false", agreed());

        screen.click("tv_withdraw");
        screen.click("iv_check");
        screen.click("tv_confirm");
        assertScreen(WithdrawActivity.class);
        // Ticking and confirming records the agreement on the server and opens the withdrawal.
        assertEquals("true", agreed());
        screen.back();
        screen.back();
        screen.back();
        // Opened again, the screen asks the server and goes straight to the withdrawal.
        screen.click("layout_11");
        screen.click("tv_withdraw");
        assertScreen(WithdrawActivity.class);
    }

    @Test
    public void aWithdrawalLowersTheBalanceAndIsListedAfterItsChecks() throws Exception {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        String homeBalance = text("tv_canEarnings");
        // The agreement is confirmed on the server first, so the dialog is not shown.
        post("njyx-misc/protocol_confirmation/confirm_protocol_confirmation", "{\"id\":\"18\"}");
        // With the user's cards removed, no payout account is preselected.
        Backend.dropCards(Backend.MAIN_USER);
        screen.click("layout_11");
        assertEquals("1505.95", text("tv_amount"));
        screen.click("tv_withdraw");
        // The balance exceeds the per-withdrawal cap, so the screen warns and offers only the cap.
        assertEquals("一次性提现金额上限为¥1000.00元，请先完成本笔提现，本次提现完成后，可再操作剩余金额提现。", text("tv_message"));
        screen.click("tv_confirm");
        assertEquals("1000.00", text("tv_withdraw"));
        // With no account picked yet, tax is withheld: 40.00 on 1000.00, leaving 1000.00 − 40.00 =
        // 960.00.
        assertEquals("¥40.00", text("tv_tax"));
        assertEquals("¥960.00", text("tv_get"));
        screen.click("tv_confirm");
        assertEquals("请阅读并勾选同意提现订单明细和提现规则", toast());
        screen.click("iv_select");
        screen.click("tv_confirm");
        // The checkbox comes first, then a payout account.
        assertEquals("请选择提现账户", toast());

        // A company account (no tax withheld) is picked from the account list.
        post(ACCOUNT + "bank_card_save", "{\"bankType\":\"1\",\"bankAccountName\":\"优选母婴有限公司\",\"bankAccountCode\":"
                + "\"1202020209900012345\",\"bankName\":\"工商银行\",\"paymentBankNumber\":\"102331000203\",\"isDefault\":1}");
        // The company card is saved on the server behind the screen's back, and the account list
        // reloads it when opened.
        screen.click("tv_account");
        assertScreen(BankAccountActivity.class);
        screen.click("tv_backName");
        assertScreen(WithdrawActivity.class);
        screen.click("tv_confirm");
        assertEquals("1202020209900012345", text("tv_account"));
        // For the company account nothing is withheld, so the full 1000.00 is paid out.
        assertEquals("¥0.00", text("tv_tax"));
        assertEquals("¥1000.00", text("tv_get"));
        screen.click("tv_confirm");
        assertEquals("提现申请已提交，预计1-3个工作日到账", toast());
        assertScreen(MoneyManagerActivity.class);
        // 1505.95 − 1000.00 = 505.95 stays available.
        assertEquals("505.95", text("tv_amount"));
        screen.click("tv_history");
        MoneyManagerActivity money = (MoneyManagerActivity) screen.top();
        assertEquals(codes("apply_pages", "{}", "id"), history(money));
        assertEquals("到账金额：¥1000.00", text("tv_earnings"));
        RecyclerView rows = money.getHistoryFragment().requireView().findViewById(com.syrazo.niujia.R.id.recyclerView);
        // The newest request is the first row and waits for review.
        assertEquals("待审核", ((TextView) rows.getChildAt(0).findViewById(com.syrazo.niujia.R.id.tv_status)).getText().toString());

        // The rest, below 800 and so untaxed, empties the balance; then nothing can be withdrawn.
        screen.click("tv_withdraw");
        // 505.95 is under the cap, so the screen offers the whole rest with no warning.
        assertEquals("505.95", text("tv_withdraw"));
        screen.click("iv_select");
        screen.click("tv_confirm");
        assertEquals("0.00", text("tv_amount"));
        screen.click("tv_withdraw");
        assertEquals("0.00", text("tv_withdraw"));
        // At a zero balance the confirm button is disabled.
        assertFalse(screen.find("tv_confirm", 1, true).isEnabled());
        screen.back();
        screen.back();
        assertScreen(MainActivity.class);
        // The home tile no longer shows the balance read when the test began and now parses to
        // zero.
        assertFalse(homeBalance.equals(text("tv_canEarnings")));
        assertEquals(0, Double.parseDouble(text("tv_canEarnings")), 0);
    }

    @Test
    public void aCardIsAddedEditedAndDeleted() throws Exception {
        home(Backend.MAIN_USER, Backend.MAIN_PWD);
        // No cards, so tv_confirm on the account list opens the add form.
        Backend.dropCards(Backend.MAIN_USER);
        screen.click("tv_mine");
        screen.click("tv_account");
        screen.click("tv_confirm");
        assertScreen(BankAccountEditActivity.class);
        assertEquals("添加账户", text("tv_titleBar_title"));
        screen.click("tv_confirm");
        // An empty form is refused first for its missing card number.
        assertEquals("请输入银行卡号", toast());
        screen.type("edit_bankNo", "6222021234567890123");
        screen.type("edit_bank", "张伟");
        screen.type("edit_bankName", "工商银行");
        // This ID number is one digit short; the form accepts it, and the server's refusal is
        // checked below.
        screen.type("edit_idCard", "33010619880512123");
        screen.click("iv_faceFront");
        screen.pick(photo());
        screen.click("iv_faceBack");
        screen.pick(photo());
        screen.type("edit_phone", Backend.MAIN_USER);
        screen.click("tv_confirm");
        // Saving also needs consent to the data-collection agreement in layout_protocol.
        assertEquals("请阅读并同意平台收集相关信息", toast());
        screen.click("layout_protocol");
        screen.click("tv_confirm");
        // A refused save leaves no card behind.
        assertToast("身份证号格式不正确");
        // The refused save leaves the server's list empty.
        assertEquals(0, post(ACCOUNT + "bank_card_list", "{}").getAsJsonArray().size());
        screen.type("edit_idCard", "330106198805121234");
        screen.click("tv_confirm");
        assertScreen(BankAccountActivity.class);
        // The list masks the holder's name and the card number down to its last four digits, 0123.
        assertEquals("张*  **** **** **** 0123", text("tv_name"));
        assertEquals(1, post(ACCOUNT + "bank_card_list", "{}").getAsJsonArray().size());
        JsonObject card = post(ACCOUNT + "bank_card_list", "{}").getAsJsonArray().get(0).getAsJsonObject();
        String id = card.get("id").getAsString();
        JsonObject saved = post(ACCOUNT + "bank_card_info", "{\"id\":\"" + id + "\"}").getAsJsonObject();
        // A card saved from this form has type 2; after the edit to a company account, type 1 is
        // expected.
        assertEquals("2", saved.get("bankType").getAsString());
        // The ID photos picked on the device are stored as addresses on the backend host, so they
        // were uploaded.
        assertTrue(saved.get("idCardBackImage").getAsString().startsWith(System.getProperty("niujia.host")));

        // Edited into a company account.
        screen.click("tv_name");
        assertEquals("账户信息", text("tv_titleBar_title"));
        assertEquals("6222021234567890123", text("edit_bankNo"));
        // tv_public switches the form to a company account, which also asks for the bank code.
        screen.click("tv_public");
        screen.type("edit_bankCode", "102331000203");
        screen.type("edit_bankName", "工商银行杭州分行");
        screen.click("tv_confirm");
        assertScreen(BankAccountActivity.class);
        assertEquals("工商银行杭州分行", text("tv_backName"));
        assertEquals("1", post(ACCOUNT + "bank_card_info", "{\"id\":\"" + id + "\"}").getAsJsonObject().get("bankType").getAsString());

        screen.click("tv_name");
        // The title bar's right button deletes the card once the confirmation is accepted.
        screen.click("tv_titleBar_right");
        screen.click("tv_confirm");
        assertScreen(BankAccountActivity.class);
        assertEquals(0, post(ACCOUNT + "bank_card_list", "{}").getAsJsonArray().size());
        // With no cards left, the bottom area of the list is shown.
        assertEquals(View.VISIBLE, screen.find("layout_bottom", 1, true).getVisibility());
    }

    @Test
    public void aChainStoreOnlyViewsItsCentresCard() throws Exception {
        home(Backend.CHAIN_USER, Backend.CHAIN_PWD);
        screen.click("tv_mine");
        screen.click("tv_account");
        assertNull(screen.find("tv_edit", 1, true));
        screen.click("tv_backName");
        assertScreen(BankAccountInfoActivity.class);
        assertEquals("交通银行上海徐汇支行", text("tv_bankName"));
        assertEquals("对公账户", text("tv_account"));
        screen.click("iv_toggle");
        assertEquals("310066726018800012345", text("tv_bankNo"));
        screen.click("tv_titleBar_back");
        assertScreen(BankAccountActivity.class);
        screen.back();

        Backend.dropCards(Backend.CHAIN_USER);
        screen.click("tv_account");
        screen.click("tv_confirm");
        // After its cards are dropped, adding is still refused with the chain-store toast, and the
        // list stays open.
        assertEquals("连锁的门店，默认展示连锁中心的打款信息，不支持新增、编辑、删除", toast());
        assertScreen(BankAccountActivity.class);
    }

    // ---------------------------------------------------------------- helpers

    /** The n-th tab of the money screen's filter strip. */
    private TextView tab(int n) {
        RecyclerView tabs = (RecyclerView) screen.find("recyclerViewTab", 1, true);
        return tabs.getChildAt(n - 1).findViewById(com.syrazo.niujia.R.id.tv_name);
    }

    private static _BaseRecyclerAdapter<?> list(View recyclerView) {
        return (_BaseRecyclerAdapter<?>) ((RecyclerView) recyclerView).getAdapter();
    }

    private static _BaseRecyclerAdapter<?> list(Fragment page) {
        return list(page.requireView().findViewById(com.syrazo.niujia.R.id.recyclerView));
    }

    /** The order codes of the earnings page's rows (its month headers left out). */
    private static List<String> earnings(MoneyManagerActivity money) {
        // Rows of type 0 carry orders; rows of any other type are skipped. An adapter that reports
        // itself empty gives an empty list whatever getItemCount returns.
        _BaseRecyclerAdapter<?> a = list(money.getOrderFragment());
        List<String> out = new ArrayList<>();
        for (int i = 0; !a._isEmpty() && i < a.getItemCount(); i++) {
            MoneyMangerEarningsFragment.Item item = (MoneyMangerEarningsFragment.Item) a.getItem(i);
            if (item.getType() == 0) out.add(item.getData().getOrderCode());
        }
        return out;
    }

    private static List<String> history(MoneyManagerActivity money) {
        // As with earnings(), an adapter that reports itself empty gives an empty list.
        _BaseRecyclerAdapter<?> a = list(money.getHistoryFragment());
        List<String> out = new ArrayList<>();
        for (int i = 0; !a._isEmpty() && i < a.getItemCount(); i++) out.add(((WithdrawHistoryEntity.Item) a.getItem(i)).getId());
        return out;
    }

    /** One field of the rows of the server's first page for these filters. */
    private List<String> codes(String path, String filters, String field) {
        try {
            JsonObject body = new Gson().fromJson(filters, JsonObject.class);
            body.addProperty("pageCurrent", 1);
            body.addProperty("pageSize", 20);
            List<String> out = new ArrayList<>();
            for (JsonElement row : post(ACCOUNT + path, body.toString()).getAsJsonObject().getAsJsonArray("pageList")) {
                out.add(row.getAsJsonObject().get(field).getAsString());
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The server's agreement state for protocol 18, returned as the data string "true" or "false".
     */
    private String agreed() throws Exception {
        return post("njyx-misc/protocol_confirmation/check_confirm", "{\"id\":\"18\"}").getAsString();
    }

    /** The data of the backend's answer to this request, as the logged-in user. */
    private static JsonElement post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("niujia.host") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", com.syrazo.niujia.manager.UserInfoManager.INSTANCE.getUser().getToken());
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = new Gson().fromJson(in, JsonObject.class);
            assertTrue(answer.toString(), answer.get("success").getAsBoolean());
            return answer.get("data");
        }
    }

    /**
     * A blank 64 by 40 PNG in a temp file, used as the picked photo for the ID image fields.
     */
    private static File photo() throws Exception {
        File f = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
