// Stands in for the app's backend (Constant.BASE_HOST): a small working replacement server used by
// the start command and the tests. This file: earnings, withdrawals (preview, limits, tax, submit),
// bank cards, and the old-system store's orders, returns, earnings and withdrawals.
package com.bolaa.niujia.backend;

import com.bolaa.niujia.backend.Backend.Req;
import com.bolaa.niujia.backend.Data.Account;
import com.bolaa.niujia.backend.Data.Card;
import com.bolaa.niujia.backend.Data.Earning;
import com.bolaa.niujia.backend.Data.Line;
import com.bolaa.niujia.backend.Data.OldGoods;
import com.bolaa.niujia.backend.Data.OldLog;
import com.bolaa.niujia.backend.Data.OldOrder;
import com.bolaa.niujia.backend.Data.OldReturn;
import com.bolaa.niujia.backend.Data.OldShipping;
import com.bolaa.niujia.backend.Data.OldWithdraw;
import com.bolaa.niujia.backend.Data.Order;
import com.bolaa.niujia.backend.Data.Refund;
import com.bolaa.niujia.backend.Data.RefundLine;
import com.bolaa.niujia.backend.Data.Shop;
import com.bolaa.niujia.backend.Data.Withdrawal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.bolaa.niujia.backend.Backend.data;
import static com.bolaa.niujia.backend.Backend.fail;
import static com.bolaa.niujia.backend.Backend.m;
import static com.bolaa.niujia.backend.Backend.obj;
import static com.bolaa.niujia.backend.Backend.route;

final class MoneyApi {

    private MoneyApi() {
    }

    static final BigDecimal PER_LIMIT = new BigDecimal(Backend.PER_LIMIT);
    static final BigDecimal MONTH_LIMIT = new BigDecimal(Backend.MONTH_LIMIT);
    static final BigDecimal FREE = new BigDecimal(Backend.TAX_FREE_THRESHOLD);

    static void register() {
        route("njyx-user/fore/account/income_detail", true, MoneyApi::earningsInfo);
        route("njyx-user/fore/account/earning_order_pages", true, MoneyApi::earningOrders);
        route("njyx-user/fore/account/apply_pages", true, MoneyApi::history);
        route("njyx-user/fore/account/apply_preview", true, MoneyApi::preview);
        route("njyx-user/fore/account/apply", true, MoneyApi::submit);
        route("njyx-user/fore/account/apply_preview_orders", true, MoneyApi::previewOrders);
        route("njyx-user/fore/account/apply_orders", true, MoneyApi::withdrawalOrders);
        route("njyx-user/fore/account/bank_card_list", true, MoneyApi::cardList);
        route("njyx-user/fore/account/bank_card_info", true, MoneyApi::cardInfo);
        route("njyx-user/fore/account/bank_card_save", true, MoneyApi::cardSave);
        route("njyx-user/fore/account/bank_card_delete", true, MoneyApi::cardDelete);
        route("njyx-misc/fore/order/oldsys/order_page_list", true, MoneyApi::oldOrders);
        route("njyx-misc/fore/order/oldsys/return_page_list", true, MoneyApi::oldReturns);
        route("njyx-misc/fore/order/oldsys/order_info", true, MoneyApi::oldOrderInfo);
        route("njyx-misc/fore/order/oldsys/account_info", true, MoneyApi::oldAccount);
        route("njyx-misc/fore/order/oldsys/earning_page_list", true, MoneyApi::oldEarnings);
        route("njyx-misc/fore/order/oldsys/withdraw_page_list", true, MoneyApi::oldHistory);
        route("njyx-misc/fore/order/oldsys/withdraw_apply", true, MoneyApi::oldWithdraw);
    }

    /**
     * Tax withheld on a withdrawal: none for a public (company) account; for a private account none
     * up to 800, then 20% of (amount - 800) up to 4000, and 20% of 80% of the amount above that.
     */
    static BigDecimal tax(BigDecimal amount, String bankType) {
        if ("1".equals(bankType) || amount.compareTo(FREE) <= 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        BigDecimal rate = new BigDecimal("0.20");
        if (amount.compareTo(new BigDecimal("4000")) <= 0) {
            return amount.subtract(FREE).multiply(rate).setScale(2, RoundingMode.HALF_UP);
        }
        return amount.multiply(new BigDecimal("0.80")).multiply(rate).setScale(2, RoundingMode.HALF_UP);
    }

    static String taxRemark(Card c) {
        if (c == null) {
            return "";
        }
        return "1".equals(c.bankType) ? "对公账户提现需开具发票，平台不代扣个人所得税"
                : "对私账户提现由平台代扣个人所得税：800元及以下免税，超出部分按20%计算";
    }

    // ---------------------------------------------------------------- earnings

    static String incomeStatusName(String s) {
        return "0".equals(s) ? "待入账" : "1".equals(s) ? "已入账" : "2".equals(s) ? "已提现" : "";
    }

    static String withdrawStatusName(String s) {
        switch (s) {
            case "0":
                return "待审核";
            case "2":
                return "审核拒绝";
            case "1":
                return "打款中";
            case "4":
                return "打款成功";
            case "5":
                return "打款失败";
            case "6":
                return "已作废";
            default:
                return "";
        }
    }

    private static Object earningsInfo(Req r) {
        Account a = r.me();
        BigDecimal pending = BigDecimal.ZERO;
        for (Earning e : data.earnings) {
            if (e.accountId.equals(a.id) && "0".equals(e.incomeStatus)) {
                pending = pending.add(e.amount);
            }
        }
        BigDecimal applying = BigDecimal.ZERO;
        BigDecimal remitted = BigDecimal.ZERO;
        for (Withdrawal w : data.withdrawals) {
            if (!w.accountId.equals(a.id)) {
                continue;
            }
            if ("0".equals(w.status) || "1".equals(w.status)) {
                applying = applying.add(w.applyAmount);
            } else if ("4".equals(w.status)) {
                remitted = remitted.add(w.applyAmount);
            }
        }
        return obj("applyingAmount", m(applying), "canApplyAmount", m(data.usable(a.id)), "remitAmount", m(remitted),
                "unIncomeAmount", m(pending));
    }

    private static Object earningOrders(Req r) {
        Account a = r.me();
        String status = r.text("incomeStatus");
        List<Earning> list = new ArrayList<>();
        for (Earning e : data.earnings) {
            if (e.accountId.equals(a.id) && (status.isEmpty() || status.equals(e.incomeStatus))) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((Earning e) -> e.createTime).reversed().thenComparing(e -> e.id));
        List<Object> rows = new ArrayList<>();
        for (Earning e : list) {
            List<Object> goods = new ArrayList<>();
            String total;
            String shop;
            String emp;
            if ("2".equals(e.biz)) {
                Refund f = data.refund(e.orderCode);
                Order o = data.orderByCode.get(f.orderCode);
                for (RefundLine rl : f.lines) {
                    Map<String, Object> g = ShopApi.lineJson(rl.line, o);
                    g.put("buyCount", String.valueOf(rl.num));
                    goods.add(g);
                }
                total = m(f.amount().negate());
                shop = a.isMain() ? m(e.amount) : "0.00";
                emp = a.isMain() ? "0.00" : m(e.amount);
            } else {
                Order o = data.orderByCode.get(e.orderCode);
                for (Line l : o.lines) {
                    goods.add(ShopApi.lineJson(l, o));
                }
                total = m(o.finalTotal());
                shop = a.isMain() ? m(e.amount) : m(o.shopCommission());
                emp = a.isMain() ? m(o.employeeCommission()) : m(e.amount);
            }
            rows.add(obj("chainCommission", "0.00", "employeeCommission", emp, "finalTotal", total,
                    "incomeStatus", e.incomeStatus, "incomeStatusName", incomeStatusName(e.incomeStatus),
                    "createTime", Data.ts(e.createTime), "biz", e.biz, "orderCode", e.orderCode, "orderGoods", goods,
                    "paymentMoney", total, "shopCommission", shop, "amount", m(e.amount), "leftAmount", m(e.left)));
        }
        return Backend.page(r, rows);
    }

    private static Object history(Req r) {
        Account a = r.me();
        String status = r.text("status");
        List<Withdrawal> list = new ArrayList<>();
        for (Withdrawal w : data.withdrawals) {
            if (w.accountId.equals(a.id) && (status.isEmpty() || status.equals(w.status))) {
                list.add(w);
            }
        }
        list.sort(Comparator.comparing((Withdrawal w) -> w.createTime).reversed().thenComparing(w -> w.id));
        List<Object> rows = new ArrayList<>();
        for (Withdrawal w : list) {
            rows.add(obj("applyAmount", m(w.applyAmount), "createTime", Data.ts(w.createTime), "finishTime", w.finishTime,
                    "failReason", w.failReason, "rejectReason", w.rejectReason, "incomeAmount", m(w.incomeAmount),
                    "status", w.status, "statusName", withdrawStatusName(w.status), "taxAmount", m(w.taxAmount),
                    "userRemark", w.userRemark, "id", w.id, "withdrawNo", w.withdrawNo));
        }
        return Backend.page(r, rows);
    }

    // ---------------------------------------------------------------- withdraw

    private static void checkCanWithdraw(Req r) {
        Account a = r.me();
        if (a.isMain() && "2".equals(r.shop().shopType)) {
            throw fail("连锁门店由总部统一提现");
        }
    }

    /** Sum of this month's withdrawals that still count against the monthly limit. */
    private static BigDecimal monthUsed(String accountId) {
        BigDecimal s = BigDecimal.ZERO;
        for (Withdrawal w : data.withdrawals) {
            boolean counts = "0".equals(w.status) || "1".equals(w.status) || "4".equals(w.status);
            if (w.accountId.equals(accountId) && counts && w.createTime.getYear() == data.today.getYear()
                    && w.createTime.getMonth() == data.today.getMonth()) {
                s = s.add(w.applyAmount);
            }
        }
        return s;
    }

    private static BigDecimal monthRemain(String accountId) {
        return MONTH_LIMIT.subtract(monthUsed(accountId)).max(BigDecimal.ZERO);
    }

    private static BigDecimal applyAble(String accountId) {
        return data.usable(accountId).min(PER_LIMIT).min(monthRemain(accountId)).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
    }

    static Map<String, Object> cardListJson(Card c) {
        boolean priv = "2".equals(c.bankType);
        boolean authed = priv && !c.bankCardAuthFileUrl.isEmpty();
        return obj("bankAccountCode", c.bankAccountCode, "bankAccountName", c.bankAccountName, "bankName", c.bankName,
                "bankType", c.bankType, "id", c.id, "idCardNumber", c.idCardNumber, "isDefault", c.isDefault ? "1" : "0",
                "bankCardAuthFileUrl", c.bankCardAuthFileUrl, "bankCardAuthResult", authed ? "授权书已上传" : "",
                "bankCardAuthStatus", authed ? "1" : "0", "signStatus", "1", "signMsg", "已签约",
                "paymentBankNumber", c.paymentBankNumber, "personCardImage", c.personCardImage, "mobile", c.mobile);
    }

    private static Object preview(Req r) {
        checkCanWithdraw(r);
        Account a = r.me();
        Card c = r.has("id") ? ownCard(a, r.text("id")) : data.defaultCard(a.id);
        BigDecimal usable = data.usable(a.id);
        BigDecimal remain = monthRemain(a.id);
        BigDecimal able = applyAble(a.id);
        boolean popUp = false;
        String tipType = "";
        if (usable.compareTo(remain) > 0 && remain.compareTo(PER_LIMIT) <= 0) {
            popUp = true;
            tipType = "1";
        } else if (usable.compareTo(PER_LIMIT) > 0) {
            popUp = true;
            tipType = "2";
        }
        BigDecimal tax = tax(able, c == null ? "2" : c.bankType);
        return obj("balanceUsable", m(usable), "balanceApplyAble", m(able), "bankCard", c == null ? null : cardListJson(c),
                "incomeAmount", m(able.subtract(tax)), "remark", taxRemark(c),
                "extraInfo", obj("monthLimitAmount", m(MONTH_LIMIT), "perLimitAmount", m(PER_LIMIT), "popUp", popUp,
                        "tipType", tipType),
                "taxAmount", m(tax));
    }

    private static Object submit(Req r) {
        checkCanWithdraw(r);
        Account a = r.me();
        BigDecimal amount = r.money("balanceUsable");
        if (amount == null) {
            amount = r.money("incomeAmount");
        }
        if (amount == null || amount.signum() <= 0) {
            throw fail("提现金额必须大于0");
        }
        JsonObject card = r.object("bankCard");
        String cardId = "";
        if (card != null) {
            JsonElement id = card.get("id");
            cardId = id == null || id.isJsonNull() ? "" : id.getAsString();
        }
        Card c = cardId.isEmpty() ? null : data.card(a.id, cardId);
        if (c == null) {
            throw fail("请选择提现账户");
        }
        if (amount.compareTo(PER_LIMIT) > 0) {
            throw fail("20000", "一次性提现金额上限为¥" + m(PER_LIMIT) + "元，请先完成本笔提现，本次提现完成后，可再操作剩余金额提现。");
        }
        BigDecimal remain = monthRemain(a.id);
        if (amount.compareTo(remain) > 0) {
            throw fail("20000", "当月可提现金额上限为¥" + m(MONTH_LIMIT) + "元，您本月可提现金额为" + m(remain) + "元，剩余金额可在下月操作提现。");
        }
        if (amount.compareTo(data.usable(a.id)) > 0) {
            throw fail("可提现余额不足");
        }
        BigDecimal tax = tax(amount, c.bankType);
        Withdrawal w = data.newWithdrawal(a.id, amount, tax, "0", LocalDateTime.now().withNano(0), true, c.id);
        w.userRemark = r.text("remark");
        r.message = "提现申请已提交，预计1-3个工作日到账";
        return null;
    }

    private static Object previewOrders(Req r) {
        Account a = r.me();
        List<Object> rows = new ArrayList<>();
        for (String[] row : data.takeEarnings(a.id, applyAble(a.id), false)) {
            rows.add(obj("biz", row[0], "amount", row[2], "orderCode", row[1]));
        }
        return Backend.page(r, rows);
    }

    private static Object withdrawalOrders(Req r) {
        Account a = r.me();
        String id = r.required("id", "缺少提现记录id");
        for (Withdrawal w : data.withdrawals) {
            if (w.id.equals(id) && w.accountId.equals(a.id)) {
                List<Object> rows = new ArrayList<>();
                for (String[] row : w.rows) {
                    rows.add(obj("biz", row[0], "amount", row[2], "orderCode", row[1]));
                }
                return Backend.page(r, rows);
            }
        }
        throw fail("404", "提现记录不存在");
    }

    // ---------------------------------------------------------------- bank cards

    private static List<Card> cardsOf(String accountId) {
        List<Card> out = new ArrayList<>();
        for (Card c : data.cards) {
            if (c.accountId.equals(accountId)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparing((Card c) -> !c.isDefault).thenComparing(c -> Integer.parseInt(c.id)));
        return out;
    }

    private static Object cardList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Card c : cardsOf(r.me().id)) {
            out.add(cardListJson(c));
        }
        return out;
    }

    /** The account's card with this id; a 404 when it has none. */
    private static Card ownCard(Account a, String id) {
        Card c = data.card(a.id, id);
        if (c == null) {
            throw fail("404", "提现账户不存在");
        }
        return c;
    }

    private static Object cardInfo(Req r) {
        Account a = r.me();
        Card c = ownCard(a, r.required("id", "缺少账户id"));
        Map<String, Object> m = cardListJson(c);
        m.put("idCardFrontImage", c.idCardFrontImage);
        m.put("idCardBackImage", c.idCardBackImage);
        return m;
    }

    private static void checkEditable(Req r) {
        if (r.me().isMain() && "2".equals(r.shop().shopType)) {
            throw fail("403", "连锁门店的提现账户由总部维护，不能修改");
        }
    }

    private static Object cardSave(Req r) {
        checkEditable(r);
        Account a = r.me();
        String type = r.text("bankType");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw fail("请选择账户类型");
        }
        String name = r.required("bankAccountName", "请输入开户名");
        String code = r.required("bankAccountCode", "请输入银行卡号").replace(" ", "");
        if (!code.matches("\\d{8,30}")) {
            throw fail("银行卡号格式不正确");
        }
        String bank = r.required("bankName", "请输入开户银行");
        String idCard = "";
        String mobile = "";
        String payment = "";
        if ("2".equals(type)) {
            idCard = r.required("idCardNumber", "请输入身份证号");
            if (!idCard.matches("\\d{17}[\\dXx]")) {
                throw fail("身份证号格式不正确");
            }
            mobile = r.text("mobile");
            if (!UserApi.isPhone(mobile)) {
                throw fail("请输入正确的银行预留手机号");
            }
        } else {
            payment = r.required("paymentBankNumber", "请输入联行号");
        }
        // every field is checked before the card is created or changed, so a refused save leaves the cards as they were
        Card c = r.has("id") ? ownCard(a, r.text("id")) : data.newCard(a.id, type, bank, name, code, false);
        boolean personal = "2".equals(type);
        c.idCardNumber = idCard.toUpperCase();
        c.mobile = mobile;
        c.idCardFrontImage = personal ? r.text("idCardFrontImage") : "";
        c.idCardBackImage = personal ? r.text("idCardBackImage") : "";
        c.bankCardAuthFileUrl = personal ? r.text("bankCardAuthFileUrl") : "";
        c.paymentBankNumber = payment;
        c.bankType = type;
        c.bankName = bank;
        c.bankAccountName = name;
        c.bankAccountCode = code;
        Integer def = r.integer("isDefault");
        boolean only = cardsOf(a.id).size() == 1;
        if ((def != null && def == 1) || only) {
            for (Card x : data.cards) {
                if (x.accountId.equals(a.id)) {
                    x.isDefault = x == c;
                }
            }
        }
        r.message = "保存成功";
        return null;
    }

    private static Object cardDelete(Req r) {
        checkEditable(r);
        Account a = r.me();
        Card c = ownCard(a, r.required("id", "缺少账户id"));
        data.cards.remove(c);
        if (c.isDefault) {
            List<Card> left = cardsOf(a.id);
            if (!left.isEmpty()) {
                left.get(0).isDefault = true;
            }
        }
        r.message = "删除成功";
        return null;
    }

    // ---------------------------------------------------------------- old system

    static String oldStatusStr(String s) {
        switch (s) {
            case "0":
                return "待付款";
            case "2":
                return "待发货";
            case "4":
                return "待收货";
            case "5":
                return "待评价";
            case "8":
                return "已完成";
            case "6":
                return "已取消";
            default:
                return "";
        }
    }

    private static Shop oldShop(Req r) {
        Shop s = r.shop();
        if (!s.isOldSystem) {
            throw fail("403", "当前门店没有老系统数据");
        }
        return s;
    }

    private static List<Object> oldGoodsJson(List<OldGoods> goods) {
        List<Object> out = new ArrayList<>();
        for (OldGoods g : goods) {
            out.add(obj("goodsAttr", g.goodsAttr, "goodsId", g.goodsId, "goodsImg", g.goodsImg, "goodsName", g.goodsName,
                    "goodsNumber", String.valueOf(g.goodsNumber), "goodsPrice", g.goodsPrice,
                    "reNumber", String.valueOf(g.reNumber), "recId", g.recId, "regId", g.regId,
                    "validityDate", g.validityDate));
        }
        return out;
    }

    private static boolean withdrawn(OldOrder o) {
        for (OldLog l : data.oldLogs) {
            if (l.orderId == o.orderId && "2".equals(l.status)) {
                return true;
            }
        }
        return false;
    }

    private static List<OldOrder> oldOrdersOf(Shop s) {
        List<OldOrder> out = new ArrayList<>();
        for (OldOrder o : data.oldOrders) {
            if (o.shopId.equals(s.id)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparing((OldOrder o) -> o.createdAt).reversed().thenComparingInt(o -> o.orderId));
        return out;
    }

    private static Object oldOrders(Req r) {
        Shop s = oldShop(r);
        String status = r.str("orderStatus", "-1");
        List<Object> rows = new ArrayList<>();
        for (OldOrder o : oldOrdersOf(s)) {
            if (!"-1".equals(status) && !status.isEmpty() && !status.equals(o.status)) {
                continue;
            }
            rows.add(obj("createdAtStr", o.createdAt, "goodsList", oldGoodsJson(o.goods), "haveReturn", o.haveReturn ? "1" : "0",
                    "orderId", String.valueOf(o.orderId), "orderSn", o.orderSn, "orderStatus", o.status,
                    "orderStatusStr", oldStatusStr(o.status), "isWithdraw", withdrawn(o), "separateMoney", m(o.separateMoney)));
        }
        return Backend.page(r, rows);
    }

    private static Object oldReturns(Req r) {
        Shop s = oldShop(r);
        List<OldReturn> list = new ArrayList<>();
        for (OldReturn x : data.oldReturns) {
            for (OldOrder o : data.oldOrders) {
                if (o.orderId == x.orderId && o.shopId.equals(s.id)) {
                    list.add(x);
                }
            }
        }
        list.sort(Comparator.comparing((OldReturn x) -> x.createdStr).reversed());
        List<Object> rows = new ArrayList<>();
        for (OldReturn x : list) {
            OldOrder o = null;
            for (OldOrder y : data.oldOrders) {
                if (y.orderId == x.orderId) {
                    o = y;
                }
            }
            rows.add(obj("createdStr", x.createdStr, "goodsList", oldGoodsJson(x.goods), "moneyPaid", m(o.totalAmount()),
                    "ocreatedStr", o.createdAt, "orderId", String.valueOf(o.orderId), "orderSn", o.orderSn,
                    "orderStatus", o.status, "payName", o.payName, "payTimeStr", o.payTime, "reStatu", x.reStatu,
                    "reStatuStr", x.reStatuStr, "reType", x.reType, "reTypeStr", x.reTypeStr, "reasonText", x.reasonText,
                    "refuseNote", x.refuseNote, "reorderId", x.reorderId, "reorderSn", x.reorderSn,
                    "returnAmount", m(x.returnAmount), "totalAmount", m(o.totalAmount())));
        }
        return Backend.page(r, rows);
    }

    private static Object oldOrderInfo(Req r) {
        Shop s = oldShop(r);
        Integer id = r.integer("orderId");
        OldOrder o = null;
        for (OldOrder x : data.oldOrders) {
            if (id != null && x.orderId == id && x.shopId.equals(s.id)) {
                o = x;
            }
        }
        if (o == null) {
            throw fail("404", "订单不存在");
        }
        List<Object> shipping = new ArrayList<>();
        for (OldShipping sh : o.shipping) {
            List<Object> logs = new ArrayList<>();
            for (String[] l : sh.logs) {
                logs.add(obj("context", l[1], "timeStr", l[0]));
            }
            shipping.add(obj("shippingLog", logs, "shippingName", sh.name, "trackingNo", sh.trackingNo));
        }
        return obj("goodsList", oldGoodsJson(o.goods),
                "info", obj("address", o.address, "cityName", o.cityName, "consignee", o.consignee,
                        "createdAtStr", o.createdAt, "dealersName", o.dealersName, "dealersStaffName", o.dealersStaffName,
                        "districtName", o.districtName, "goodsAmount", m(o.goodsAmount()), "mobile", o.mobile,
                        "orderId", o.orderId, "orderSn", o.orderSn, "orderStatus", o.status,
                        "orderStatusStr", oldStatusStr(o.status), "payName", o.payName, "payTimeStr", o.payTime,
                        "provinceName", o.provinceName, "remark", o.remark, "separateMoney", m(o.separateMoney),
                        "shippingFee", m(o.shippingFee), "shippingTimeStr", o.shippingTime, "taxAmount", m(o.taxAmount),
                        "totalAmount", m(o.totalAmount())),
                "shippingInfo", shipping);
    }

    private static Object oldAccount(Req r) {
        Shop s = oldShop(r);
        BigDecimal can = BigDecimal.ZERO;
        BigDecimal pending = BigDecimal.ZERO;
        for (OldLog l : data.oldLogs) {
            if (!l.shopId.equals(s.id)) {
                continue;
            }
            if ("1".equals(l.status)) {
                can = can.add(l.userMoney);
            } else if ("0".equals(l.status)) {
                pending = pending.add(l.userMoney);
            }
        }
        BigDecimal ing = BigDecimal.ZERO;
        BigDecimal done = BigDecimal.ZERO;
        for (OldWithdraw w : data.oldWithdrawals) {
            if (!w.shopId.equals(s.id)) {
                continue;
            }
            if ("2".equals(w.status) || "3".equals(w.status)) {
                ing = ing.add(w.amount);
            } else if ("1".equals(w.status)) {
                done = done.add(w.amount);
            }
        }
        return obj("canWithdrawAmount", m(can), "unRecordAmount", m(pending), "withdrawAmount", m(done),
                "withdrawIngAmount", m(ing));
    }

    private static Object oldEarnings(Req r) {
        Shop s = oldShop(r);
        String status = r.text("status");
        List<OldLog> list = new ArrayList<>();
        for (OldLog l : data.oldLogs) {
            if (l.shopId.equals(s.id) && (status.isEmpty() || status.equals(l.status))) {
                list.add(l);
            }
        }
        list.sort(Comparator.comparing((OldLog l) -> l.opTime).reversed().thenComparing(l -> l.logId));
        List<Object> rows = new ArrayList<>();
        for (OldLog l : list) {
            rows.add(obj("logId", l.logId, "opTimeStr", l.opTime, "orderSn", l.orderSn, "userMoney", m(l.userMoney),
                    "status", l.status));
        }
        return Backend.page(r, rows);
    }

    static String oldWithdrawStatusStr(String s) {
        return "1".equals(s) ? "提现成功" : "2".equals(s) ? "提现审核中" : "3".equals(s) ? "打款中" : "4".equals(s) ? "提现失败" : "";
    }

    private static Object oldHistory(Req r) {
        Shop s = oldShop(r);
        String status = r.text("status");
        List<OldWithdraw> list = new ArrayList<>();
        for (OldWithdraw w : data.oldWithdrawals) {
            if (w.shopId.equals(s.id) && (status.isEmpty() || status.equals(w.status))) {
                list.add(w);
            }
        }
        list.sort(Comparator.comparing((OldWithdraw w) -> w.opTime).reversed().thenComparing(w -> w.id));
        List<Object> rows = new ArrayList<>();
        for (OldWithdraw w : list) {
            rows.add(obj("adminNote", w.adminNote, "amount", m(w.amount), "id", w.id, "incomeAmount", m(w.incomeAmount),
                    "opTimeStr", w.opTime, "payNo", w.payNo, "taxAmount", m(w.taxAmount), "status", w.status,
                    "statusStr", oldWithdrawStatusStr(w.status)));
        }
        return Backend.page(r, rows);
    }

    private static Object oldWithdraw(Req r) {
        Shop s = oldShop(r);
        r.mainAccount();
        List<OldLog> logs = new ArrayList<>();
        for (OldLog l : data.oldLogs) {
            if (l.shopId.equals(s.id) && "1".equals(l.status)) {
                logs.add(l);
            }
        }
        if (logs.isEmpty()) {
            throw fail("暂无可提现金额");
        }
        OldWithdraw w = data.oldWithdraw(logs, "2", Data.ts(LocalDateTime.now().withNano(0)), "");
        w.shopId = s.id;
        r.message = "提现申请已提交，提现金额¥" + m(w.amount) + "，实际到账¥" + m(w.incomeAmount);
        return null;
    }
}
