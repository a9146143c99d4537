// Stands in for the app's backend (Constant.BASE_HOST): a small working replacement server used by
// the start command and the tests. This file holds the in-memory model and its deterministic seed.
package com.bolaa.niujia.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.bolaa.niujia.backend.Backend.image;
import static com.bolaa.niujia.backend.Backend.url;

/** In-memory model of the replacement backend and its seed (fixed random seed: deterministic). */
final class Data {

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final BigDecimal CROSS_BORDER_TAX = new BigDecimal("0.091");

    // ---------------------------------------------------------------- model

    static final class Account {
        String id;
        String userName;
        String password;
        String roleCode; // 003 main account, 004 staff
        String realName;
        String status;   // login status: 1 active, 0 disabled, 2 under review, 3 rejected
        String shopId;
        String staffStatus = "1"; // staff only: 1 employed, 0 left
        boolean loggedOff;
        String createTime;

        boolean isMain() {
            return "003".equals(roleCode);
        }
    }

    static final class Shop {
        String id;
        String shopName;
        String address;
        String areaCode1 = "", areaCode2 = "", areaCode3 = "", areaName1 = "", areaName2 = "", areaName3 = "";
        String shopLogo = "";
        String shopType = "1";
        boolean isOldSystem;
        boolean left;
        String contactPhone;
        String inviteCode = "";
        String mainAccountId;
        String bankType = "2";
        String contacts = "", idCardNumber = "", idCardFrontImage = "", idCardBackImage = "", personCardImage = "";
        String shopHeaderImg = "", shopInsideImg = "", shopLicenseImg = "", shopLicenseName = "", shopLicenseNumber = "";
        String legalPersonName = "";
        String createTime;

        String fullAddress() {
            return areaName1 + areaName2 + areaName3 + address;
        }
    }

    /** What a store registered (RegisterInfoEntity fields), its review status and message. */
    static final class Registration {
        String id;
        String accountId;
        final Map<String, String> f = new LinkedHashMap<>();
        int status;
        String message = "";
    }

    static final class Variant {
        String attrNames;
        String specName;
        int quantity;
        BigDecimal price;    // original price excl. tax
        int stock;
        String termOfValidity;
        String label = "";
        String batchSpecId;
    }

    static final class Goods {
        String skuId;
        String goodsId;
        String goodsName;
        String brandName;
        String brandIcon;
        String nationName;
        String flagIcon;
        String tradeType; // 1 general trade, 2 cross-border
        String unit;
        List<String> images = new ArrayList<>();
        String detailHtml;
        String status = "1";
        String offSale = "0";
        int sales;
        int sortValue;
        BigDecimal commissionRate;
        boolean special;
        String specialName = "";
        boolean havePackage;
        final List<Variant> variants = new ArrayList<>();

        Variant variant(Integer quantity) {
            if (quantity != null) {
                for (Variant v : variants) {
                    if (v.quantity == quantity) {
                        return v;
                    }
                }
            }
            return variants.get(0);
        }

        /** Selling price excl. tax (special offer applied). */
        BigDecimal sell(Variant v) {
            return special ? v.price.multiply(new BigDecimal("0.85")).setScale(2, RoundingMode.HALF_UP) : v.price;
        }

        BigDecimal tax(BigDecimal price) {
            return "2".equals(tradeType) ? price.multiply(CROSS_BORDER_TAX).setScale(2, RoundingMode.HALF_UP)
                    : BigDecimal.ZERO.setScale(2);
        }

        BigDecimal commission(Variant v) {
            return sell(v).multiply(commissionRate).setScale(2, RoundingMode.HALF_UP);
        }

        String cover() {
            return images.get(0);
        }
    }

    static final class Review {
        String id;
        String skuId;
        String memberId;
        String memberName;
        String memberImage;
        boolean anonymous;
        String content;
        String images = "";
        float score;
        String createTime;
        String orderCode;
    }

    static final class Member {
        String id;
        String nickName;
        String phone;
        String image;
        String createTime;
        String shopId;
        String employeeId = "";
    }

    static final class Line {
        String skuId = "";
        String goodsId = "";
        String goodsName;
        String goodsImage;
        String brandName = "";
        String goodsType = "1"; // 2 = package with children
        String attrNames = "";
        int quantity;
        String unit;
        String termOfValidity = "";
        int buyCount;
        BigDecimal priceOriginal; // unit, excl. tax
        BigDecimal priceRetail;   // unit, excl. tax, after special offer / package price
        BigDecimal tax = BigDecimal.ZERO;        // line total
        BigDecimal commission = BigDecimal.ZERO; // line total (shop)
        String wrBatchSn = "";
        final List<Line> children = new ArrayList<>();

        BigDecimal subTotal() {
            return priceRetail.multiply(BigDecimal.valueOf(buyCount));
        }

        int units() {
            if (!children.isEmpty()) {
                int n = 0;
                for (Line c : children) {
                    n += c.units();
                }
                return n * buyCount;
            }
            return buyCount * quantity;
        }
    }

    static final class Discount {
        String id;
        String type; // 1 coupon, 2 special offer, 3 package
        String actName;
        String actDesc = "";
        String actId = "";
        BigDecimal amount;
    }

    static final class Parcel {
        String companyName;
        String companyCode;
        String trackingSn;
        final List<String[]> traces = new ArrayList<>(); // {time, content}, newest first
    }

    static final class Order {
        String code;
        String shopId;
        String memberId;
        String employeeId = "";
        String status; // 10 closed, 20 unpaid, 30 to ship, 40 shipped, 100 completed
        String orderType = "1";
        LocalDateTime createTime;
        LocalDateTime payTime;
        LocalDateTime completeTime;
        boolean payed;
        String paymentType = "";
        String paymentTypeName = "";
        String paymentNumber = "";
        String receiver;
        String phone;
        String areaNames;
        String address;
        String idCardNumber = "";
        final List<Line> lines = new ArrayList<>();
        final List<Discount> discounts = new ArrayList<>();
        final List<Parcel> parcels = new ArrayList<>();
        BigDecimal transFee = BigDecimal.ZERO;

        BigDecimal goodsTotal() {
            BigDecimal s = BigDecimal.ZERO;
            for (Line l : lines) {
                s = s.add(l.children.isEmpty() ? l.subTotal() : sumChildren(l).multiply(BigDecimal.valueOf(l.buyCount)));
            }
            return s;
        }

        BigDecimal taxes() {
            BigDecimal s = BigDecimal.ZERO;
            for (Line l : lines) {
                s = s.add(l.tax);
            }
            return s;
        }

        BigDecimal discountTotal() {
            BigDecimal s = BigDecimal.ZERO;
            for (Discount d : discounts) {
                s = s.add(d.amount);
            }
            return s;
        }

        BigDecimal orderTotal() {
            return goodsTotal().add(transFee).add(taxes());
        }

        BigDecimal finalTotal() {
            return orderTotal().subtract(discountTotal());
        }

        BigDecimal shopCommission() {
            BigDecimal s = BigDecimal.ZERO;
            for (Line l : lines) {
                s = s.add(l.commission);
            }
            return s;
        }

        BigDecimal employeeCommission() {
            return employeeId.isEmpty() ? BigDecimal.ZERO.setScale(2)
                    : shopCommission().multiply(new BigDecimal("0.20")).setScale(2, RoundingMode.HALF_UP);
        }

        boolean paid() {
            return "30".equals(status) || "40".equals(status) || "100".equals(status);
        }

        int units() {
            int n = 0;
            for (Line l : lines) {
                n += l.units();
            }
            return n;
        }

        static BigDecimal sumChildren(Line l) {
            BigDecimal s = BigDecimal.ZERO;
            for (Line c : l.children) {
                s = s.add(c.subTotal());
            }
            return s;
        }
    }

    static final class RefundLine {
        Line line;
        int num;
        BigDecimal amount;
    }

    static final class Refund {
        String sn;
        String orderCode;
        String shopId;
        String reStatu;
        String reType; // 1 refund only, 2 return + refund
        String applyTime;
        String auditTime = "";
        String completeTime = "";
        String applicantRemarks;
        String remark = "";
        String returnAddress;
        final List<RefundLine> lines = new ArrayList<>();
        final List<Parcel> parcels = new ArrayList<>();

        BigDecimal amount() {
            BigDecimal s = BigDecimal.ZERO;
            for (RefundLine l : lines) {
                s = s.add(l.amount);
            }
            return s;
        }

        int num() {
            int n = 0;
            for (RefundLine l : lines) {
                n += l.num;
            }
            return n;
        }
    }

    /** One earning of an account (biz 1 order, 2 refund); {@code left} is what is still withdrawable. */
    static final class Earning {
        String id;
        String accountId;
        String biz;
        String orderCode;
        LocalDateTime createTime;
        BigDecimal amount;
        BigDecimal left;
        String incomeStatus; // 0 pending, 1 entered, 2 withdrawn
    }

    static final class Withdrawal {
        String id;
        String accountId;
        String withdrawNo;
        BigDecimal applyAmount;
        BigDecimal taxAmount;
        BigDecimal incomeAmount;
        String status; // 0 to audit, 2 rejected, 1 paying, 4 paid, 5 failed, 6 void
        LocalDateTime createTime;
        String finishTime = "";
        String failReason = "";
        String rejectReason = "";
        String userRemark = "";
        String bankCardId = "";
        final List<String[]> rows = new ArrayList<>(); // {biz, orderCode, amount}
    }

    static final class Card {
        String id;
        String accountId;
        String bankType; // 1 public, 2 private
        String bankName;
        String bankAccountName;
        String bankAccountCode;
        String idCardNumber = "";
        String mobile = "";
        String idCardFrontImage = "";
        String idCardBackImage = "";
        String personCardImage = "";
        String bankCardAuthFileUrl = "";
        String paymentBankNumber = "";
        boolean isDefault;
    }

    /** A store of the old (TK) system that can be activated into an account. */
    static final class TkStore {
        String id;
        String phone;
        String contacts;
        String shopName;
        String address;
        String businessLicenseNo;
        String registryNo;
        String status;
        String statusDesc;
        String areaCode1, areaCode2, areaCode3, areaName1, areaName2, areaName3;
        String refuseReason = "";
        String activatedAccountId = "";
        Map<String, String> submitted = new LinkedHashMap<>();
    }

    static final class OldGoods {
        String goodsId, goodsName, goodsImg, goodsPrice, goodsAttr, validityDate, recId, regId;
        int goodsNumber;
        int reNumber;
    }

    static final class OldShipping {
        String name;
        String trackingNo;
        final List<String[]> logs = new ArrayList<>(); // {time, context}
    }

    static final class OldOrder {
        int orderId;
        String orderSn;
        String shopId;
        String status; // 0 unpaid, 2 to ship, 4 shipping, 5 to review, 8 completed, 6 cancelled
        String createdAt;
        String payTime = "";
        String shippingTime = "";
        String payName = "";
        String consignee, mobile, provinceName, cityName, districtName, address;
        String dealersName, dealersStaffName = "";
        String remark = "";
        BigDecimal shippingFee = BigDecimal.ZERO, taxAmount = BigDecimal.ZERO, separateMoney = BigDecimal.ZERO;
        final List<OldGoods> goods = new ArrayList<>();
        final List<OldShipping> shipping = new ArrayList<>();
        boolean haveReturn;

        BigDecimal goodsAmount() {
            BigDecimal s = BigDecimal.ZERO;
            for (OldGoods g : goods) {
                s = s.add(new BigDecimal(g.goodsPrice).multiply(BigDecimal.valueOf(g.goodsNumber)));
            }
            return s;
        }

        BigDecimal totalAmount() {
            return goodsAmount().add(shippingFee).add(taxAmount);
        }
    }

    static final class OldReturn {
        String reorderId, reorderSn, reStatu, reStatuStr, reType, reTypeStr, reasonText, refuseNote, createdStr;
        int orderId;
        BigDecimal returnAmount;
        final List<OldGoods> goods = new ArrayList<>();
    }

    static final class OldLog {
        String logId;
        String shopId;
        String orderSn;
        int orderId;
        String opTime;
        BigDecimal userMoney;
        String status; // 0 pending, 1 entered, 2 withdrawn
        String withdrawId = "";
    }

    static final class OldWithdraw {
        String id;
        String shopId;
        String payNo;
        BigDecimal amount, taxAmount, incomeAmount;
        String opTime;
        String status; // 1 success, 2 auditing, 3 paying, 4 failed
        String adminNote = "";
    }

    static final class Article {
        String id, title, content, contentType = "1", image1 = "", image2 = "", sysType = "2";
    }

    static final class MaterialAdvert {
        String id, title, desc, contentType, images = "", content = "";
    }

    static final class SysMessage {
        String id, title, content, showTime;
    }

    static final class Advert {
        String id, name, image, isNotice = "0", noticeContent = "", linkType, url = "", id1 = "", id2 = "", linkToolId;
    }

    static final class Category {
        String id, name;

        Category(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Material {
        String id, categoryId, title, keyWord, skuId = "0";
        int quantity;
        final List<String> images = new ArrayList<>();
    }

    static final class Area {
        String code, name, parentCode, sapCode;
        int level;
        final List<Area> children = new ArrayList<>();
    }

    // ---------------------------------------------------------------- state

    final LocalDate today;
    final LocalDateTime now;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<String, Registration> registrations = new LinkedHashMap<>(); // by account id
    final List<Goods> goods = new ArrayList<>();
    final Map<String, Goods> goodsBySku = new HashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final List<Member> members = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Order> orderByCode = new HashMap<>();
    final List<Refund> refunds = new ArrayList<>();
    final List<Earning> earnings = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<TkStore> tkStores = new ArrayList<>();
    final List<OldOrder> oldOrders = new ArrayList<>();
    final List<OldReturn> oldReturns = new ArrayList<>();
    final List<OldLog> oldLogs = new ArrayList<>();
    final List<OldWithdraw> oldWithdrawals = new ArrayList<>();
    final Map<String, Article> articles = new LinkedHashMap<>();
    final Map<String, MaterialAdvert> materialAdverts = new LinkedHashMap<>();
    final Map<String, SysMessage> messages = new LinkedHashMap<>();
    final List<Advert> banners = new ArrayList<>();
    final List<Advert> openAdverts = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Material> materials = new ArrayList<>();
    final List<Area> areas = new ArrayList<>();
    final Map<String, Area> areaByCode = new HashMap<>();
    final Map<String, String> pages = new HashMap<>();

    final Map<String, String> sessions = new HashMap<>();      // token -> account id
    final Map<String, String> smsCodes = new HashMap<>();      // phone#scene -> code
    final Set<String> agreed = new HashSet<>();                // accountId#protocolId
    final Set<String> noticesConfirmed = new HashSet<>();      // accountId#advId
    final Set<String> messagesRead = new HashSet<>();          // accountId#msgId
    final List<String> statistics = new ArrayList<>();         // accountId appVersion os time
    boolean grayTheme;                                          // SystemConfig isShowGrayTheme
    String releaseVersion = Backend.LATEST_VERSION;             // CheckVersion: the newest release,
    boolean releaseForced;                                      // whether it is a forced update
    String releaseUrl;                                          // and its download (null: the apk served)

    int uploadSeq;
    int accountSeq = 1000;
    int shopSeq = 10004;
    int cardSeq = 100;
    int withdrawSeq = 0;
    int oldWithdrawSeq = 0;
    int earningSeq = 0;

    private final Random rnd = new Random(20240601L);

    private Data() {
        now = LocalDateTime.now().withNano(0);
        today = now.toLocalDate();
    }

    // ---------------------------------------------------------------- queries shared by handlers

    static String ts(LocalDateTime t) {
        return t == null ? "" : TS.format(t);
    }

    static BigDecimal money(String s) {
        return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
    }

    Account accountByUser(String userName) {
        for (Account a : accounts.values()) {
            if (a.userName.equals(userName)) {
                return a;
            }
        }
        return null;
    }

    Member member(String id) {
        for (Member m : members) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    Card defaultCard(String accountId) {
        Card first = null;
        for (Card c : cards) {
            if (c.accountId.equals(accountId)) {
                if (c.isDefault) {
                    return c;
                }
                if (first == null) {
                    first = c;
                }
            }
        }
        return first;
    }

    Card card(String accountId, String id) {
        for (Card c : cards) {
            if (c.accountId.equals(accountId) && c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    Refund refund(String sn) {
        for (Refund r : refunds) {
            if (r.sn.equals(sn)) {
                return r;
            }
        }
        return null;
    }

    TkStore tkStore(String phone) {
        for (TkStore t : tkStores) {
            if (t.phone.equals(phone)) {
                return t;
            }
        }
        return null;
    }

    /** Withdrawable balance of an account: what is left of its entered earnings. */
    BigDecimal usable(String accountId) {
        BigDecimal s = BigDecimal.ZERO;
        for (Earning e : earnings) {
            if (e.accountId.equals(accountId) && "1".equals(e.incomeStatus)) {
                s = s.add(e.left);
            }
        }
        return s.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The rows a withdrawal of {@code amount} takes from the entered earnings (oldest first); with
     * {@code consume} they are taken (fully taken earnings become incomeStatus 2).
     */
    List<String[]> takeEarnings(String accountId, BigDecimal amount, boolean consume) {
        List<Earning> pool = new ArrayList<>();
        for (Earning e : earnings) {
            if (e.accountId.equals(accountId) && "1".equals(e.incomeStatus) && e.left.signum() != 0) {
                pool.add(e);
            }
        }
        pool.sort(Comparator.comparing((Earning e) -> e.createTime).thenComparing(e -> e.id));
        List<String[]> rows = new ArrayList<>();
        BigDecimal remaining = amount;
        for (Earning e : pool) {
            if (remaining.signum() <= 0) {
                break;
            }
            BigDecimal take = e.left.compareTo(remaining) <= 0 ? e.left : remaining;
            rows.add(new String[]{e.biz, e.orderCode, Backend.m(take)});
            remaining = remaining.subtract(take);
            if (consume) {
                e.left = e.left.subtract(take);
                if (e.left.signum() == 0) {
                    e.incomeStatus = "2";
                }
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- seed

    static Data seed() {
        Data d = new Data();
        d.seedAreas();
        d.seedShopsAndAccounts();
        d.seedGoods();
        d.seedMembers();
        d.seedOrders();
        d.seedRefunds();
        d.seedCards();
        d.seedEarningsAndWithdrawals();
        d.seedRegistrations();
        d.seedTkStores();
        d.seedOldSystem();
        d.seedContent();
        return d;
    }

    private Area area(String code, String name, int level, Area parent) {
        Area a = new Area();
        a.code = code;
        a.name = name;
        a.level = level;
        a.parentCode = parent == null ? "0" : parent.code;
        a.sapCode = "CN" + code;
        if (parent == null) {
            areas.add(a);
        } else {
            parent.children.add(a);
        }
        areaByCode.put(code, a);
        return a;
    }

    private void seedAreas() {
        Area zj = area("330000", "浙江省", 1, null);
        Area hz = area("330100", "杭州市", 2, zj);
        area("330102", "上城区", 3, hz);
        area("330106", "西湖区", 3, hz);
        area("330108", "滨江区", 3, hz);
        area("330110", "余杭区", 3, hz);
        Area nb = area("330200", "宁波市", 2, zj);
        area("330203", "海曙区", 3, nb);
        area("330212", "鄞州区", 3, nb);
        Area sh = area("310000", "上海市", 1, null);
        Area shc = area("310100", "上海市", 2, sh);
        area("310101", "黄浦区", 3, shc);
        area("310104", "徐汇区", 3, shc);
        area("310115", "浦东新区", 3, shc);
        Area gd = area("440000", "广东省", 1, null);
        Area gz = area("440100", "广州市", 2, gd);
        area("440104", "越秀区", 3, gz);
        area("440106", "天河区", 3, gz);
        Area sz = area("440300", "深圳市", 2, gd);
        area("440304", "福田区", 3, sz);
        area("440305", "南山区", 3, sz);
        Area js = area("320000", "江苏省", 1, null);
        Area nj = area("320100", "南京市", 2, js);
        area("320102", "玄武区", 3, nj);
        area("320105", "建邺区", 3, nj);
        Area suz = area("320500", "苏州市", 2, js);
        area("320505", "虎丘区", 3, suz);
        area("320506", "吴中区", 3, suz);
    }

    private void setArea(Shop s, String districtCode) {
        Area dist = areaByCode.get(districtCode);
        Area city = areaByCode.get(dist.parentCode);
        Area prov = areaByCode.get(city.parentCode);
        s.areaCode1 = prov.code;
        s.areaName1 = prov.name;
        s.areaCode2 = city.code;
        s.areaName2 = city.name;
        s.areaCode3 = dist.code;
        s.areaName3 = dist.name;
    }

    Account newAccount(String userName, String pwd, String role, String realName, String status, String shopId) {
        Account a = new Account();
        a.id = String.valueOf(++accountSeq);
        a.userName = userName;
        a.password = pwd;
        a.roleCode = role;
        a.realName = realName;
        a.status = status;
        a.shopId = shopId;
        a.createTime = ts(now.minusDays(200));
        accounts.put(a.id, a);
        return a;
    }

    Shop newShop(String id, String name, String district, String address, String contacts, String phone) {
        Shop s = new Shop();
        s.id = id;
        s.shopName = name;
        setArea(s, district);
        s.address = address;
        s.contacts = contacts;
        s.legalPersonName = contacts;
        s.contactPhone = phone;
        s.shopLogo = image("shop-" + id + "-logo", 200, 200);
        s.shopHeaderImg = image("shop-" + id + "-front", 640, 480);
        s.shopInsideImg = image("shop-" + id + "-inside", 640, 480);
        s.shopLicenseImg = image("shop-" + id + "-license", 640, 900);
        s.idCardFrontImage = image("shop-" + id + "-idcard-front", 640, 400);
        s.idCardBackImage = image("shop-" + id + "-idcard-back", 640, 400);
        s.personCardImage = image("shop-" + id + "-person-card", 640, 400);
        s.shopLicenseName = name.replace("·", "") + "母婴用品店";
        s.shopLicenseNumber = "91330" + id + "MA2" + (7000 + Integer.parseInt(id) % 1000);
        s.createTime = ts(now.minusDays(400));
        shops.put(id, s);
        return s;
    }

    private void seedShopsAndAccounts() {
        Shop main = newShop(Backend.MAIN_SHOP_ID, "优选门店·滨江旗舰店", "330108", "江南大道1088号星光大道二期3幢105室", "张伟", Backend.MAIN_USER);
        main.inviteCode = Backend.INVITE_CODE;
        main.idCardNumber = "330106198805121234";
        Account ma = newAccount(Backend.MAIN_USER, Backend.MAIN_PWD, "003", "张伟", "1", main.id);
        main.mainAccountId = ma.id;
        newAccount(Backend.SUB_USER, Backend.SUB_PWD, "004", "李娜", "1", main.id);
        newAccount(Backend.SUB2_USER, Backend.SUB2_PWD, "004", "王磊", "1", main.id);
        Account left = newAccount(Backend.LEFT_STAFF_USER, Backend.LEFT_STAFF_PWD, "004", "赵敏", "1", main.id);
        left.staffStatus = "0";

        Shop chain = newShop(Backend.CHAIN_SHOP_ID, "优选门店·徐汇连锁店", "310104", "漕溪北路398号汇智大厦1层", "陈静", Backend.CHAIN_USER);
        chain.shopType = "2";
        chain.bankType = "1";
        chain.inviteCode = "NJ10002";
        chain.idCardNumber = "310104199002033322";
        chain.mainAccountId = newAccount(Backend.CHAIN_USER, Backend.CHAIN_PWD, "003", "陈静", "1", chain.id).id;

        Shop old = newShop(Backend.OLD_SHOP_ID, "优选门店·鄞州老店", "330212", "天童南路588号宁波文化广场B座",
                "周强", Backend.OLD_USER);
        old.isOldSystem = true;
        old.inviteCode = "NJ10003";
        old.idCardNumber = "330227197811084411";
        old.mainAccountId = newAccount(Backend.OLD_USER, Backend.OLD_PWD, "003", "周强", "1", old.id).id;

        Shop dis = newShop(Backend.DISABLED_SHOP_ID, "优选门店·天河店", "440106", "天河路385号太古汇2层", "黄丽",
                Backend.DISABLED_USER);
        dis.inviteCode = "NJ10004";
        dis.idCardNumber = "440106199107155522";
        dis.mainAccountId = newAccount(Backend.DISABLED_USER, Backend.DISABLED_PWD, "003", "黄丽", "0", dis.id).id;
    }

    // ------------------------------------------------------------ goods

    private static final String[][] GOODS = {
            // name, brand, nation, tradeType, unit, base price
            {"爱他美卓萃幼儿配方奶粉3段 900g", "爱他美", "德国", "2", "罐", "328"},
            {"美素佳儿金装婴儿配方奶粉1段 800g", "美素佳儿", "荷兰", "2", "罐", "259"},
            {"a2至初婴儿配方奶粉2段 900g", "a2", "新西兰", "2", "罐", "318"},
            {"飞鹤星飞帆幼儿配方奶粉3段 700g", "飞鹤", "中国", "1", "罐", "236"},
            {"君乐宝至臻A2幼儿配方奶粉3段 800g", "君乐宝", "中国", "1", "罐", "198"},
            {"惠氏启赋有机婴儿配方奶粉1段 810g", "惠氏", "爱尔兰", "2", "罐", "368"},
            {"雀巢超启能恩幼儿配方奶粉3段 760g", "雀巢", "瑞士", "2", "罐", "246"},
            {"伊利金领冠珍护幼儿配方奶粉3段 900g", "伊利", "中国", "1", "罐", "219"},
            {"合生元派星幼儿配方奶粉3段 800g", "合生元", "法国", "2", "罐", "289"},
            {"佳贝艾特悦白婴儿羊奶粉1段 800g", "佳贝艾特", "荷兰", "2", "罐", "342"},
            {"贝因美菁爱幼儿配方奶粉3段 800g", "贝因美", "中国", "1", "罐", "168"},
            {"能立多幼儿配方奶粉3段 800g", "能立多", "荷兰", "2", "罐", "228"},
            {"Swisse儿童维生素D3滴剂 30ml", "Swisse", "澳大利亚", "2", "瓶", "89"},
            {"伊可新维生素AD滴剂 60粒", "伊可新", "中国", "1", "盒", "59"},
            {"Life Space婴幼儿益生菌粉 60袋", "Life Space", "澳大利亚", "2", "盒", "169"},
            {"小皮有机高铁米粉 160g", "小皮", "英国", "2", "盒", "75"},
            {"嘉宝混合谷物米粉1段 225g", "嘉宝", "美国", "2", "盒", "69"},
            {"英氏多维营养米粉 258g", "英氏", "中国", "1", "盒", "79"},
            {"贝亲宽口径玻璃奶瓶 240ml", "贝亲", "日本", "2", "个", "129"},
            {"花王妙而舒婴儿纸尿裤M码 64片", "花王", "日本", "2", "包", "119"},
            {"帮宝适一级帮拉拉裤L码 52片", "帮宝适", "中国", "1", "包", "139"},
            {"好奇心钻装纸尿裤L码 40片", "好奇", "韩国", "2", "包", "149"},
            {"袋鼠妈妈孕妇保湿护肤套装", "袋鼠妈妈", "中国", "1", "套", "199"},
            {"爱乐维复合维生素片 30片", "爱乐维", "德国", "2", "盒", "158"},
            {"汤臣倍健孕妇叶酸片 60片", "汤臣倍健", "中国", "1", "瓶", "88"},
            {"启赋蕴淳A2幼儿配方奶粉3段 810g", "启赋", "爱尔兰", "2", "罐", "356"},
            {"美赞臣蓝臻幼儿配方奶粉3段 820g", "美赞臣", "中国", "1", "罐", "299"},
            {"诺优能活力蓝罐幼儿配方奶粉3段 800g", "诺优能", "荷兰", "2", "罐", "239"},
    };

    private static final String[] EXPIRY = {"2026-03-31", "2026-06-30", "2026-09-15", "2026-12-31", "2027-02-28", "2027-05-20"};

    private void seedGoods() {
        for (int i = 0; i < GOODS.length; i++) {
            String[] g = GOODS[i];
            Goods x = new Goods();
            x.skuId = String.valueOf(2001 + i);
            x.goodsId = "NJ" + (880100 + i);
            x.goodsName = g[0];
            x.brandName = g[1];
            x.nationName = g[2];
            x.tradeType = g[3];
            x.unit = g[4];
            x.brandIcon = image("brand-" + (i + 1), 120, 120);
            x.flagIcon = image("flag-" + g[2].hashCode(), 64, 64);
            for (int k = 1; k <= 3; k++) {
                x.images.add(image("goods-" + x.skuId + "-" + k, 400, 400));
            }
            x.detailHtml = "<p>" + g[0] + "，品牌：" + g[1] + "，原产地：" + g[2] + "。</p>"
                    + "<p><img src=\"" + image("goods-" + x.skuId + "-detail-1", 750, 600) + "\"/></p>"
                    + "<p><img src=\"" + image("goods-" + x.skuId + "-detail-2", 750, 600) + "\"/></p>"
                    + "<p>温馨提示：请按说明储存与使用，开封后尽快食用。</p>";
            x.sales = 120 + rnd.nextInt(4800);
            x.sortValue = 100 - i;
            x.commissionRate = new BigDecimal("0.10").add(new BigDecimal(rnd.nextInt(9)).movePointLeft(2));
            boolean milk = "罐".equals(x.unit);
            BigDecimal base = new BigDecimal(g[5]);
            int[] qs = milk ? new int[]{1, 3, 6} : new int[]{1, 3};
            int e = i % EXPIRY.length;
            for (int q : qs) {
                Variant v = new Variant();
                v.attrNames = "标准装";
                v.quantity = q;
                v.specName = q + x.unit + "装";
                BigDecimal factor = q >= 6 ? new BigDecimal("0.92") : q >= 3 ? new BigDecimal("0.96") : BigDecimal.ONE;
                v.price = base.multiply(BigDecimal.valueOf(q)).multiply(factor).setScale(0, RoundingMode.HALF_UP)
                        .subtract(new BigDecimal("0.10")).setScale(2, RoundingMode.HALF_UP);
                v.stock = 20 + rnd.nextInt(280);
                v.termOfValidity = EXPIRY[(e + q) % EXPIRY.length];
                v.label = q == 3 ? "热卖" : q == 6 ? "超值" : "";
                v.batchSpecId = "B" + x.skuId + "0" + q;
                x.variants.add(v);
            }
            if (i % 3 == 0) {
                Variant v = new Variant();
                v.attrNames = "礼盒装";
                v.quantity = 2;
                v.specName = "2" + x.unit + "礼盒";
                v.price = base.multiply(new BigDecimal("2.05")).setScale(0, RoundingMode.HALF_UP)
                        .subtract(new BigDecimal("0.10")).setScale(2, RoundingMode.HALF_UP);
                v.stock = 5 + rnd.nextInt(60);
                v.termOfValidity = EXPIRY[(e + 4) % EXPIRY.length];
                v.label = "送礼";
                v.batchSpecId = "B" + x.skuId + "02";
                x.variants.add(v);
            }
            goods.add(x);
            goodsBySku.put(x.skuId, x);
        }
        goodsBySku.get(Backend.SKU_SPECIAL_OFFER).special = true;
        goodsBySku.get(Backend.SKU_SPECIAL_OFFER).specialName = "限时特价8.5折";
        goodsBySku.get("2009").special = true;
        goodsBySku.get("2009").specialName = "会员日特价";
        goodsBySku.get("2001").havePackage = true;
        goodsBySku.get("2004").havePackage = true;
        goodsBySku.get(Backend.SKU_DELISTED).status = "0";
        goodsBySku.get(Backend.SKU_OFF_SALE).offSale = "1";
        goodsBySku.get(Backend.SKU_OUT_OF_STOCK).variants.get(0).stock = 0;

        String[] names = {"小雨妈妈", "豆豆爸", "糖糖妈", "Lily", "乐乐妈妈", "阿杰", "暖暖", "果果妈", "小鱼儿", "晨曦",
                "米粒妈妈", "安安爸爸", "七七", "周周妈", "Cherry"};
        String[] texts = {"宝宝很爱喝，冲泡没有结块，会回购。", "物流很快，包装完好，生产日期很新鲜。", "店员推荐的，性价比很高。",
                "宝宝喝了不上火，大便也正常。", "正品保障，扫码可以查到溯源信息。", "第二次购买了，一如既往的好。",
                "味道清淡，宝宝接受度很高。", "活动价入手很划算，下次还来。"};
        int reviewSeq = 0;
        for (Goods x : goods) {
            int n = x.skuId.equals(Backend.SKU_MANY_REVIEWS) ? 25 : rnd.nextInt(5);
            for (int k = 0; k < n; k++) {
                Review r = new Review();
                r.id = String.valueOf(30001 + reviewSeq++);
                r.skuId = x.skuId;
                r.memberId = String.valueOf(5001 + rnd.nextInt(24));
                r.anonymous = rnd.nextInt(5) == 0;
                String nm = names[rnd.nextInt(names.length)];
                r.memberName = r.anonymous ? nm.charAt(0) + "***" : nm;
                r.memberImage = image("avatar-" + (1 + rnd.nextInt(12)), 120, 120);
                r.content = texts[rnd.nextInt(texts.length)];
                int imgs = rnd.nextInt(4);
                StringBuilder sb = new StringBuilder();
                for (int m = 0; m < imgs; m++) {
                    if (m > 0) {
                        sb.append(',');
                    }
                    sb.append(image("review-" + r.id + "-" + m, 300, 300));
                }
                r.images = sb.toString();
                r.score = 3 + rnd.nextInt(3);
                r.createTime = ts(now.minusDays(1 + k * 3L + rnd.nextInt(3)).withHour(9 + k % 10).withMinute(k * 7 % 60).withSecond(0));
                r.orderCode = "NJ" + (90000000 + rnd.nextInt(9999999));
                reviews.add(r);
            }
        }
    }

    // ------------------------------------------------------------ members

    private void seedMembers() {
        String[] nick = {"小雨妈妈", "豆豆爸", "糖糖妈", "Lily", "乐乐妈妈", "阿杰", "暖暖", "果果妈", "小鱼儿", "晨曦",
                "米粒妈妈", "安安爸爸", "七七", "周周妈", "Cherry", "木子", "悠悠", "大宝妈", "布丁", "橙子",
                "", "元宝妈妈", "春天", "可可"};
        String sub = accountByUser(Backend.SUB_USER).id;
        String sub2 = accountByUser(Backend.SUB2_USER).id;
        for (int i = 0; i < nick.length; i++) {
            Member m = new Member();
            m.id = String.valueOf(5001 + i);
            m.nickName = nick[i];
            // The last member signed up without a phone number.
            m.phone = i == nick.length - 1 ? "" : "1591234" + String.format("%04d", 1000 + i * 37);
            m.image = image("avatar-" + (1 + i % 12), 120, 120);
            LocalDateTime t;
            if (i < 3) {
                t = todayTime(60 + i * 11);
            } else if (i < 8) {
                t = today.withDayOfMonth(1).atTime(9 + i, 15);
            } else {
                t = now.minusDays(35 + i * 13L).withHour(10 + i % 8).withMinute(i * 5 % 60).withSecond(0);
            }
            m.createTime = ts(t);
            m.shopId = Backend.MAIN_SHOP_ID;
            m.employeeId = i % 3 == 0 ? sub : i % 3 == 1 && i % 2 == 0 ? sub2 : "";
            members.add(m);
        }
    }

    /** Seeded event times never lie in the future. */
    LocalDateTime cap(LocalDateTime t) {
        return t.isAfter(now) ? now : t;
    }

    /** A time today that is not in the future (minutesBack before now, but not before 00:01). */
    LocalDateTime todayTime(int minutesBack) {
        LocalDateTime t = now.minusMinutes(minutesBack);
        if (t.toLocalDate().isBefore(today)) {
            t = today.atTime(0, Math.min(59, 1 + minutesBack % 50));
        }
        return t.withSecond(0);
    }

    // ------------------------------------------------------------ orders

    private static final String[] RECEIVERS = {"刘洋", "陈晨", "杨帆", "黄婷", "吴昊", "徐静", "孙悦", "马超", "朱琳", "胡斌"};
    private static final String[][] ADDRESSES = {
            {"浙江省 杭州市 滨江区", "长河街道江虹路768号龙湖天街5幢1802室"},
            {"浙江省 杭州市 西湖区", "文三路259号昌地火炬大厦1号楼1203室"},
            {"上海市 上海市 浦东新区", "张杨路500号华润时代广场16楼"},
            {"广东省 深圳市 南山区", "科技园科发路8号金融基地1栋11楼"},
            {"江苏省 南京市 建邺区", "江东中路108号万达广场C座2106室"},
    };
    private static final String[][] COMPANIES = {{"顺丰速运", "SF"}, {"中通快递", "ZTO"}, {"京东快递", "JD"}, {"圆通速递", "YTO"}};

    private Line goodsLine(Goods g, Variant v, int buyCount) {
        Line l = new Line();
        l.skuId = g.skuId;
        l.goodsId = g.goodsId;
        l.goodsName = g.goodsName;
        l.goodsImage = g.cover();
        l.brandName = g.brandName;
        l.attrNames = v.attrNames + " " + v.specName;
        l.quantity = v.quantity;
        l.unit = g.unit;
        l.termOfValidity = v.termOfValidity;
        l.buyCount = buyCount;
        l.priceOriginal = v.price;
        l.priceRetail = g.sell(v);
        l.tax = g.tax(g.sell(v)).multiply(BigDecimal.valueOf(buyCount));
        l.commission = g.commission(v).multiply(BigDecimal.valueOf(buyCount));
        l.wrBatchSn = "WR" + v.batchSpecId;
        return l;
    }

    /** The package rule sold with sku 2001 / 2004: the goods plus a vitamin D3, 10% off. */
    List<Goods> packageGoods(Goods main) {
        return Arrays.asList(main, goodsBySku.get("2013"));
    }

    String packageName(Goods main) {
        return main.brandName + "营养组合套装";
    }

    private Line packageLine(Goods main) {
        Line l = new Line();
        l.skuId = "P" + main.skuId;
        l.goodsId = "PKG" + main.skuId;
        l.goodsName = packageName(main);
        l.goodsImage = image("package-" + main.skuId, 400, 400);
        l.goodsType = "2";
        l.quantity = 1;
        l.unit = "套";
        l.buyCount = 1;
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        BigDecimal com = BigDecimal.ZERO;
        for (Goods g : packageGoods(main)) {
            Line c = goodsLine(g, g.variants.get(0), 1);
            l.children.add(c);
            sum = sum.add(c.subTotal());
            tax = tax.add(c.tax);
            com = com.add(c.commission);
        }
        l.priceOriginal = sum;
        l.priceRetail = sum.multiply(new BigDecimal("0.90")).setScale(2, RoundingMode.HALF_UP);
        l.tax = tax;
        l.commission = com.multiply(new BigDecimal("0.90")).setScale(2, RoundingMode.HALF_UP);
        return l;
    }

    private void seedOrders() {
        List<Goods> listed = new ArrayList<>();
        for (Goods g : goods) {
            if ("1".equals(g.status)) {
                listed.add(g);
            }
        }
        String sub = accountByUser(Backend.SUB_USER).id;
        String sub2 = accountByUser(Backend.SUB2_USER).id;
        String left = accountByUser(Backend.LEFT_STAFF_USER).id;
        for (int i = 1; i <= Backend.MAIN_ORDER_TOTAL; i++) {
            Order o = new Order();
            o.code = String.format("NJ%08d", 10000 + i);
            o.shopId = Backend.MAIN_SHOP_ID;
            o.status = i <= 4 ? "20" : i <= 10 ? "30" : i <= 16 ? "40" : i <= 30 ? "100" : "10";
            o.orderType = i % 7 == 0 ? "2" : "1";
            o.employeeId = i % 3 == 0 ? sub : (i % 3 == 1 && i % 2 == 0) ? sub2 : (i == 13 || i == 19) ? left : "";
            LocalDateTime created;
            if (i == 1 || i == 5 || i == 11 || i == 21 || i == 22) {
                created = todayTime(40 + i * 3);
            } else if (i == 2 || i == 6 || i == 12 || i == 23) {
                created = today.withDayOfMonth(1).atTime(10 + i % 10, i * 2);
            } else if (i <= 4 || i >= 31) {
                created = now.minusDays(1 + i % 3).withHour(11).withMinute(i).withSecond(0);
            } else {
                created = now.minusDays(33 + (i * 13L) % 90).withHour(8 + i % 12).withMinute((i * 17) % 60).withSecond(0);
            }
            o.createTime = created;
            List<Member> joined = new ArrayList<>();
            for (Member mb : members) {
                if (!LocalDateTime.parse(mb.createTime, TS).isAfter(created)) {
                    joined.add(mb);
                }
            }
            if (joined.isEmpty()) {
                joined.add(members.get(members.size() - 1));
            }
            o.memberId = joined.get((i * 5) % joined.size()).id;
            String[] addr = ADDRESSES[i % ADDRESSES.length];
            o.receiver = RECEIVERS[i % RECEIVERS.length];
            o.phone = "1380571" + String.format("%04d", 2000 + i * 17);
            o.areaNames = addr[0];
            o.address = addr[1];
            int lines = 1 + rnd.nextInt(3);
            Set<String> used = new HashSet<>();
            for (int k = 0; k < lines; k++) {
                Goods g = listed.get(rnd.nextInt(listed.size()));
                if (!used.add(g.skuId)) {
                    continue;
                }
                Variant v = g.variants.get(rnd.nextInt(g.variants.size()));
                o.lines.add(goodsLine(g, v, 1 + rnd.nextInt(2)));
            }
            if (i == 18 || i == 25) {
                Goods pm = goodsBySku.get(i == 18 ? "2001" : "2004");
                Line pl = packageLine(pm);
                o.lines.add(pl);
                Discount d = new Discount();
                d.type = "3";
                d.actName = "组合优惠";
                d.actDesc = packageName(pm) + "组合价9折";
                d.actId = "PKG" + pm.skuId;
                d.amount = pl.priceOriginal.subtract(pl.priceRetail);
                o.discounts.add(d);
            }
            for (Line l : o.lines) {
                Goods g = goodsBySku.get(l.skuId);
                if (g != null && g.special) {
                    Discount d = new Discount();
                    d.type = "2";
                    d.actName = g.specialName;
                    d.actDesc = g.goodsName + " " + g.specialName;
                    d.actId = "SO" + g.skuId;
                    d.amount = l.priceOriginal.subtract(l.priceRetail).multiply(BigDecimal.valueOf(l.buyCount));
                    o.discounts.add(d);
                }
            }
            if (i % 3 == 0 && o.goodsTotal().compareTo(new BigDecimal("199")) >= 0) {
                Discount d = new Discount();
                d.type = "1";
                d.actName = "满199减20优惠券";
                d.actDesc = "订单满199元可用";
                d.actId = "CP199";
                d.amount = new BigDecimal("20.00");
                o.discounts.add(d);
            }
            if (i == 9) {
                Discount d = new Discount();
                d.type = "4";
                d.actName = "直播间立减";
                d.actDesc = "直播专享立减10元";
                d.actId = "LV10";
                d.amount = new BigDecimal("10.00");
                o.discounts.add(d);
            }
            for (int k = 0; k < o.discounts.size(); k++) {
                o.discounts.get(k).id = o.code + "-D" + (k + 1);
            }
            o.transFee = o.goodsTotal().compareTo(new BigDecimal("99")) >= 0 ? new BigDecimal("0.00") : new BigDecimal("10.00");
            boolean cross = false;
            for (Line l : o.lines) {
                if (l.tax.signum() > 0) {
                    cross = true;
                }
            }
            if (cross) {
                o.idCardNumber = "3301061990" + String.format("%08d", i * 1234567 % 100000000);
            }
            if (o.paid() || i == 31) {
                o.payed = true;
                o.payTime = created.plusMinutes(3);
                o.paymentType = i % 4 == 0 ? "ALIPAY" : "WECHAT";
                o.paymentTypeName = i % 4 == 0 ? "支付宝" : "微信支付";
                o.paymentNumber = "42000" + String.format("%013d", 1000000L * i + 4711);
            }
            if ("40".equals(o.status) || "100".equals(o.status)) {
                int parcels = (i == 12 || i == 20) && o.lines.size() >= 1 ? 2 : 1;
                for (int p = 0; p < parcels; p++) {
                    String[] c = COMPANIES[(i + p) % COMPANIES.length];
                    Parcel pc = new Parcel();
                    pc.companyName = c[0];
                    pc.companyCode = c[1];
                    pc.trackingSn = c[1] + String.format("%012d", 730000000000L + i * 1000L + p);
                    LocalDateTime shipped = o.payTime.plusHours(5 + p);
                    boolean done = "100".equals(o.status);
                    List<String[]> tr = new ArrayList<>();
                    tr.add(new String[]{ts(cap(shipped)), "【杭州仓】商家已发货，包裹等待揽收"});
                    tr.add(new String[]{ts(cap(shipped.plusHours(3))), "【杭州市】" + c[0] + "已揽收，快递员：王师傅"});
                    tr.add(new String[]{ts(cap(shipped.plusHours(14))), "【杭州转运中心】快件已发往目的地"});
                    if (done) {
                        tr.add(new String[]{ts(cap(shipped.plusHours(30))), "【目的地网点】快件正在派送中，请保持电话畅通"});
                        tr.add(new String[]{ts(cap(shipped.plusHours(34))), "【目的地网点】快件已签收，签收人：本人，感谢使用" + c[0]});
                    }
                    for (int k = tr.size() - 1; k >= 0; k--) {
                        pc.traces.add(tr.get(k));
                    }
                    o.parcels.add(pc);
                }
                if ("100".equals(o.status)) {
                    o.completeTime = cap(o.payTime.plusHours(40));
                }
            }
            orders.add(o);
            orderByCode.put(o.code, o);
        }
    }

    // ------------------------------------------------------------ refunds

    private void seedRefunds() {
        String[] statuses = {"FINISH", "FINISH", "REFUND_ING", "WAIT_REFUND", "CLOSE", "WAIT_AUDIT", "WAIT_AUDIT"};
        String[] types = {"2", "1", "2", "2", "1", "1", "2"};
        int[] orderNos = {17, 19, 20, 22, 23, 24, 26};
        String[] reasons = {"宝宝过敏，不适合饮用", "买多了，未拆封", "包装破损", "商品与描述不符", "不想要了", "拍错规格", "收到商品临近效期"};
        for (int k = 0; k < statuses.length; k++) {
            Order o = orderByCode.get(String.format("NJ%08d", 10000 + orderNos[k]));
            Refund r = new Refund();
            r.sn = String.format("RF%08d", 20001 + k);
            r.orderCode = o.code;
            r.shopId = o.shopId;
            r.reStatu = statuses[k];
            r.reType = types[k];
            LocalDateTime applied = cap(o.completeTime.plusHours(6 + k));
            r.applyTime = ts(applied);
            r.applicantRemarks = reasons[k];
            r.returnAddress = "浙江省杭州市余杭区仓前街道良睦路1399号平台退货仓 收件人：售后部 400-826-1688";
            if (!"WAIT_AUDIT".equals(r.reStatu)) {
                r.auditTime = ts(cap(applied.plusHours(4)));
            }
            if ("FINISH".equals(r.reStatu)) {
                r.completeTime = ts(cap(applied.plusDays(2)));
                r.remark = "退款已原路退回，请注意查收";
            } else if ("CLOSE".equals(r.reStatu)) {
                r.remark = "商品已拆封使用，不符合退货条件，售后关闭";
            } else if ("REFUND_ING".equals(r.reStatu)) {
                r.remark = "退货已签收，退款处理中";
            } else if ("WAIT_REFUND".equals(r.reStatu)) {
                r.remark = "审核通过，等待财务退款";
            }
            Line line = o.lines.get(0);
            RefundLine rl = new RefundLine();
            rl.line = line;
            rl.num = 1;
            BigDecimal unitPaid = line.priceRetail.add(line.tax.divide(BigDecimal.valueOf(line.buyCount), 2, RoundingMode.HALF_UP));
            rl.amount = unitPaid;
            r.lines.add(rl);
            if ("2".equals(r.reType) && !"WAIT_AUDIT".equals(r.reStatu)) {
                Parcel p = new Parcel();
                p.companyName = "中通快递";
                p.companyCode = "ZTO";
                p.trackingSn = "ZTO" + String.format("%012d", 760000000000L + k);
                LocalDateTime sent = applied.plusHours(8);
                p.traces.add(new String[]{ts(cap(sent.plusHours(30))), "【杭州市】快件已由平台退货仓签收"});
                p.traces.add(new String[]{ts(cap(sent.plusHours(12))), "【杭州转运中心】快件已发往杭州市余杭区"});
                p.traces.add(new String[]{ts(cap(sent)), "【寄件网点】中通快递已揽收"});
                r.parcels.add(p);
            }
            refunds.add(r);
        }
    }

    // ------------------------------------------------------------ bank cards

    Card newCard(String accountId, String type, String bankName, String name, String code, boolean isDefault) {
        Card c = new Card();
        c.id = String.valueOf(++cardSeq);
        c.accountId = accountId;
        c.bankType = type;
        c.bankName = bankName;
        c.bankAccountName = name;
        c.bankAccountCode = code;
        c.isDefault = isDefault;
        cards.add(c);
        return c;
    }

    private void seedCards() {
        Account main = accountByUser(Backend.MAIN_USER);
        Card c1 = newCard(main.id, "2", "招商银行杭州分行", "张伟", "6225880212345678", true);
        c1.idCardNumber = "330106198805121234";
        c1.mobile = Backend.MAIN_USER;
        c1.idCardFrontImage = image("card-" + c1.id + "-front", 640, 400);
        c1.idCardBackImage = image("card-" + c1.id + "-back", 640, 400);
        c1.personCardImage = image("card-" + c1.id + "-person", 640, 400);
        c1.bankCardAuthFileUrl = image("card-" + c1.id + "-auth", 640, 900);
        Card c2 = newCard(main.id, "1", "中国工商银行杭州高新支行", "杭州优选母婴用品有限公司", "1202020209900012345", false);
        c2.paymentBankNumber = "102331000203";

        Account sub = accountByUser(Backend.SUB_USER);
        Card c3 = newCard(sub.id, "2", "中国建设银行杭州滨江支行", "李娜", "6217001540012345678", true);
        c3.idCardNumber = "330108199203154421";
        c3.mobile = Backend.SUB_USER;
        c3.idCardFrontImage = image("card-" + c3.id + "-front", 640, 400);
        c3.idCardBackImage = image("card-" + c3.id + "-back", 640, 400);

        Account chain = accountByUser(Backend.CHAIN_USER);
        Card c4 = newCard(chain.id, "1", "交通银行上海徐汇支行", "上海优选连锁商贸有限公司", "310066726018800012345", true);
        c4.paymentBankNumber = "301290000007";

        Account old = accountByUser(Backend.OLD_USER);
        Card c5 = newCard(old.id, "2", "宁波银行鄞州支行", "周强", "6223160012345678", true);
        c5.idCardNumber = "330227197811084411";
        c5.mobile = Backend.OLD_USER;
    }

    // ------------------------------------------------------------ earnings and withdrawals

    private Earning earning(String accountId, String biz, String code, LocalDateTime t, BigDecimal amount, String status) {
        Earning e = new Earning();
        e.id = String.valueOf(++earningSeq);
        e.accountId = accountId;
        e.biz = biz;
        e.orderCode = code;
        e.createTime = t;
        e.amount = amount.setScale(2, RoundingMode.HALF_UP);
        e.left = e.amount;
        e.incomeStatus = status;
        earnings.add(e);
        return e;
    }

    /** The earning records of an order / finished refund for the store and its seller (if any). */
    void bookOrder(Order o) {
        Shop s = shops.get(o.shopId);
        String status = "100".equals(o.status) ? "1" : "0";
        earning(s.mainAccountId, "1", o.code, o.payTime, o.shopCommission(), status);
        if (!o.employeeId.isEmpty()) {
            earning(o.employeeId, "1", o.code, o.payTime, o.employeeCommission(), status);
        }
    }

    void bookRefund(Refund r) {
        Order o = orderByCode.get(r.orderCode);
        Shop s = shops.get(o.shopId);
        BigDecimal share = BigDecimal.ZERO;
        for (RefundLine rl : r.lines) {
            share = share.add(rl.line.commission.multiply(BigDecimal.valueOf(rl.num))
                    .divide(BigDecimal.valueOf(rl.line.buyCount), 2, RoundingMode.HALF_UP));
        }
        LocalDateTime t = LocalDateTime.parse(r.completeTime, TS);
        earning(s.mainAccountId, "2", r.sn, t, share.negate(), "1");
        if (!o.employeeId.isEmpty()) {
            earning(o.employeeId, "2", r.sn, t, share.multiply(new BigDecimal("0.20")).negate(), "1");
        }
    }

    Withdrawal newWithdrawal(String accountId, BigDecimal amount, BigDecimal tax, String status, LocalDateTime t, boolean consume, String cardId) {
        Withdrawal w = new Withdrawal();
        w.id = String.valueOf(7000 + ++withdrawSeq);
        w.accountId = accountId;
        w.withdrawNo = "TX" + DateTimeFormatter.ofPattern("yyyyMMdd").format(t) + String.format("%04d", withdrawSeq);
        w.applyAmount = amount;
        w.taxAmount = tax;
        w.incomeAmount = amount.subtract(tax);
        w.status = status;
        w.createTime = t;
        w.bankCardId = cardId;
        w.rows.addAll(takeEarnings(accountId, amount, consume));
        withdrawals.add(w);
        return w;
    }

    private static BigDecimal round10(BigDecimal v) {
        return v.divide(BigDecimal.TEN, 0, RoundingMode.DOWN).multiply(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP);
    }

    private void seedEarningsAndWithdrawals() {
        List<Order> byTime = new ArrayList<>(orders);
        byTime.sort(Comparator.comparing(o -> o.createTime));
        for (Order o : byTime) {
            if (o.paid()) {
                bookOrder(o);
            }
        }
        for (Refund r : refunds) {
            if ("FINISH".equals(r.reStatu)) {
                bookRefund(r);
            }
        }
        Account main = accountByUser(Backend.MAIN_USER);
        String card = defaultCard(main.id).id;
        BigDecimal pool = usable(main.id);
        BigDecimal w1 = round10(pool.multiply(new BigDecimal("0.30")));
        Withdrawal a = newWithdrawal(main.id, w1, MoneyApi.tax(w1, "2"), "4", now.minusDays(45).withHour(10).withMinute(12).withSecond(0), true, card);
        a.finishTime = ts(a.createTime.plusDays(2));
        BigDecimal w2 = round10(pool.multiply(new BigDecimal("0.10")));
        newWithdrawal(main.id, w2, MoneyApi.tax(w2, "2"), "1", today.withDayOfMonth(1).atTime(9, 30), true, card);
        BigDecimal w3 = round10(pool.multiply(new BigDecimal("0.08")));
        newWithdrawal(main.id, w3, MoneyApi.tax(w3, "2"), "0", todayTime(25), true, card);
        BigDecimal w4 = round10(pool.multiply(new BigDecimal("0.05")));
        Withdrawal r = newWithdrawal(main.id, w4, MoneyApi.tax(w4, "2"), "2", now.minusDays(50).withHour(15).withMinute(2).withSecond(0), false, card);
        r.rejectReason = "提现账户户名与门店法人不一致，请更换账户后重新申请";
        BigDecimal w5 = round10(pool.multiply(new BigDecimal("0.04")));
        Withdrawal f = newWithdrawal(main.id, w5, MoneyApi.tax(w5, "2"), "5", now.minusDays(70).withHour(11).withMinute(40).withSecond(0), false, card);
        f.failReason = "收款银行卡状态异常，打款失败";
        BigDecimal w6 = round10(pool.multiply(new BigDecimal("0.03")));
        Withdrawal v = newWithdrawal(main.id, w6, MoneyApi.tax(w6, "2"), "6", now.minusDays(90).withHour(16).withMinute(20).withSecond(0), false, card);
        v.userRemark = "申请人主动撤销";
        v.failReason = "提现申请已作废";
    }

    // ------------------------------------------------------------ registrations

    Registration registrationFromShop(Account a, Shop s, int status) {
        Registration r = new Registration();
        r.id = "R" + a.id;
        r.accountId = a.id;
        r.status = status;
        Card c = defaultCard(a.id);
        Map<String, String> f = r.f;
        f.put("contacts", s.contacts);
        f.put("userName", a.userName);
        f.put("password", a.password);
        f.put("confirmPassword", a.password);
        f.put("smsCode", "");
        f.put("inviteCode", "");
        f.put("shopName", s.shopName);
        f.put("areaCode1", s.areaCode1);
        f.put("areaCode2", s.areaCode2);
        f.put("areaCode3", s.areaCode3);
        f.put("areaName1", s.areaName1);
        f.put("areaName2", s.areaName2);
        f.put("areaName3", s.areaName3);
        f.put("address", s.address);
        f.put("shopHeaderImg", s.shopHeaderImg);
        f.put("shopInsideImg", s.shopInsideImg);
        f.put("shopLicenseImg", s.shopLicenseImg);
        f.put("shopLicenseName", s.shopLicenseName);
        f.put("shopLicenseNumber", s.shopLicenseNumber);
        f.put("legalPersonName", s.legalPersonName);
        f.put("idCardNumber", s.idCardNumber);
        f.put("idCardFrontImage", s.idCardFrontImage);
        f.put("idCardBackImage", s.idCardBackImage);
        f.put("personCardImage", s.personCardImage);
        f.put("bankType", c == null ? s.bankType : c.bankType);
        f.put("bankAccountCode", c == null ? "" : c.bankAccountCode);
        f.put("bankAccountName", c == null ? "" : c.bankAccountName);
        f.put("bankName", c == null ? "" : c.bankName);
        f.put("mobile", c == null ? "" : c.mobile);
        f.put("idCardNumberBank", c == null ? "" : c.idCardNumber);
        f.put("idCardFrontImageBank", c == null ? "" : c.idCardFrontImage);
        f.put("idCardBackImageBank", c == null ? "" : c.idCardBackImage);
        f.put("authorizeFileUrl", c == null ? "" : c.bankCardAuthFileUrl);
        f.put("bankCardAuthFileUrl", c == null ? "" : c.bankCardAuthFileUrl);
        f.put("paymentBankNumber", c == null ? "" : c.paymentBankNumber);
        registrations.put(a.id, r);
        return r;
    }

    private void seedRegistrations() {
        for (Shop s : shops.values()) {
            Account a = accounts.get(s.mainAccountId);
            registrationFromShop(a, s, "0".equals(a.status) ? 0 : 1);
        }
        Shop p = newShop("10005", "优选门店·吴中新店", "320506", "东吴北路299号吴中万达广场1层108", "孙悦", Backend.PENDING_USER);
        p.idCardNumber = "320506199303086622";
        Account pa = newAccount(Backend.PENDING_USER, Backend.PENDING_PWD, "003", "孙悦", "2", p.id);
        p.mainAccountId = pa.id;
        Card pc = newCard(pa.id, "2", "苏州银行吴中支行", "孙悦", "6228480412345678912", true);
        pc.idCardNumber = p.idCardNumber;
        pc.mobile = Backend.PENDING_USER;
        Registration pr = registrationFromShop(pa, p, 2);
        pr.message = "资料已提交，平台审核中，请耐心等待";

        Shop j = newShop("10006", "优选门店·福田店", "440304", "福华三路88号财富大厦1层", "何军", Backend.REJECTED_USER);
        j.idCardNumber = "440304198912127788";
        Account ja = newAccount(Backend.REJECTED_USER, Backend.REJECTED_PWD, "003", "何军", "3", j.id);
        j.mainAccountId = ja.id;
        Card jc = newCard(ja.id, "1", "平安银行深圳福田支行", "深圳市福田区何军母婴用品店", "15000098765432", true);
        jc.paymentBankNumber = "307584008005";
        Registration jr = registrationFromShop(ja, j, 3);
        jr.message = "审核未通过：营业执照照片不清晰，请重新上传后提交";
        shopSeq = 10006;
    }

    // ------------------------------------------------------------ old-system (TK) stores for activation

    private TkStore tk(String id, String phone, String contacts, String shopName, String district, String address,
                       String status, String desc) {
        TkStore t = new TkStore();
        t.id = id;
        t.phone = phone;
        t.contacts = contacts;
        t.shopName = shopName;
        t.address = address;
        t.businessLicenseNo = "92330" + id + "MA2H" + id.substring(id.length() - 3);
        t.registryNo = "TK" + id;
        t.status = status;
        t.statusDesc = desc;
        Area dist = areaByCode.get(district);
        Area city = areaByCode.get(dist.parentCode);
        Area prov = areaByCode.get(city.parentCode);
        t.areaCode1 = prov.code;
        t.areaName1 = prov.name;
        t.areaCode2 = city.code;
        t.areaName2 = city.name;
        t.areaCode3 = dist.code;
        t.areaName3 = dist.name;
        tkStores.add(t);
        return t;
    }

    private void seedTkStores() {
        tk("600101", Backend.ACTIVATE_PHONE, "钱芳", "宝贝王国母婴店", "330106", "古墩路701号紫金广场B座1楼",
                "WAIT_ACTIVE", "待激活：请核对门店信息并补充资料后提交");
        tk("600102", Backend.ACTIVATE_WAIT_PHONE, "冯涛", "小脚丫孕婴生活馆", "330102", "解放路138号1层",
                "FIRST_AUDIT_WAIT", "激活资料已提交，平台初审中，请耐心等待");
        TkStore r = tk("600103", Backend.ACTIVATE_REJECTED_PHONE, "韩雪", "贝乐多母婴连锁", "330203", "中山西路138号天一广场3号门",
                "FIRST_AUDIT_REJECT", "初审驳回：营业执照名称与门店名称不一致，请联系客服处理");
        r.refuseReason = "";
        tk("600104", Backend.ACTIVATE_PHONE2, "魏然", "萌宝贝孕婴店", "320105", "江东中路108号万达广场一层",
                "WAIT_ACTIVE", "待激活：请核对门店信息并补充资料后提交");
    }

    // ------------------------------------------------------------ old system data of the old store

    private void seedOldSystem() {
        String[] statuses = {"0", "0", "2", "2", "4", "4", "5", "5", "5", "8", "8", "8", "6"};
        String[] statusStr = {"待付款", "待付款", "待发货", "待发货", "待收货", "待收货", "待评价", "待评价", "待评价", "已完成", "已完成", "已完成", "已取消"};
        String[] people = {"蒋婷", "沈浩", "韩梅", "杨光", "朱丽", "秦川", "许诺", "何苗", "吕薇", "施展", "孔亮", "曹颖", "严冬"};
        Shop shop = shops.get(Backend.OLD_SHOP_ID);
        for (int i = 0; i < statuses.length; i++) {
            OldOrder o = new OldOrder();
            o.orderId = Backend.OLD_ORDER_FIRST_ID + i;
            o.orderSn = "2022" + String.format("%02d", 3 + i % 9) + String.format("%02d", 5 + i) + "0" + (31400 + i * 7);
            o.shopId = shop.id;
            o.status = statuses[i];
            LocalDateTime created = LocalDateTime.of(2022, 3 + i % 9, 5 + i, 10 + i % 8, (i * 11) % 60, 20);
            o.createdAt = ts(created);
            o.consignee = people[i];
            o.mobile = "1376688" + String.format("%04d", 3000 + i * 41);
            o.provinceName = "浙江省";
            o.cityName = "宁波市";
            o.districtName = i % 2 == 0 ? "鄞州区" : "海曙区";
            o.address = "宁南南路" + (100 + i * 12) + "号" + (1 + i) + "幢" + (101 + i) + "室";
            o.dealersName = shop.shopName;
            o.dealersStaffName = i % 4 == 1 ? "陆小凤" : "";
            int n = 1 + i % 2;
            for (int k = 0; k < n; k++) {
                Goods g = goods.get((i * 3 + k * 5) % 25);
                Variant v = g.variants.get(0);
                OldGoods og = new OldGoods();
                og.goodsId = "OG" + g.skuId;
                og.goodsName = g.goodsName;
                og.goodsImg = g.cover();
                og.goodsPrice = Backend.m(v.price);
                og.goodsAttr = v.specName;
                og.validityDate = "2023-12-31";
                og.goodsNumber = 1 + (i + k) % 3;
                og.recId = String.valueOf(880000 + i * 10 + k);
                og.regId = "";
                o.goods.add(og);
            }
            o.shippingFee = i % 3 == 0 ? new BigDecimal("8.00") : new BigDecimal("0.00");
            o.taxAmount = o.goodsAmount().multiply(new BigDecimal("0.091")).setScale(2, RoundingMode.HALF_UP);
            o.separateMoney = o.goodsAmount().multiply(new BigDecimal("0.12")).setScale(2, RoundingMode.HALF_UP);
            if (!"0".equals(o.status) && !"6".equals(o.status)) {
                o.payTime = ts(created.plusMinutes(5));
                o.payName = i % 2 == 0 ? "微信支付" : "支付宝";
            }
            if ("4".equals(o.status) || "5".equals(o.status) || "8".equals(o.status)) {
                o.shippingTime = ts(created.plusDays(1));
                int parcels = i == 9 ? 2 : 1;
                for (int p = 0; p < parcels; p++) {
                    OldShipping s = new OldShipping();
                    s.name = p == 0 ? "韵达快递" : "申通快递";
                    s.trackingNo = (p == 0 ? "YD" : "STO") + (4312000000L + i * 100 + p);
                    LocalDateTime t = created.plusDays(1);
                    if (!"4".equals(o.status)) {
                        s.logs.add(new String[]{ts(t.plusDays(2)), "【宁波市】已签收，签收人：家门口快递柜"});
                    }
                    s.logs.add(new String[]{ts(t.plusDays(1)), "【宁波转运中心】快件已到达，正在派送"});
                    s.logs.add(new String[]{ts(t), "【杭州市】" + s.name + "已揽收"});
                    o.shipping.add(s);
                }
            }
            oldOrders.add(o);
        }
        // returns
        String[][] ret = {{"1", "待审核", "1", "仅退款", "买多了"}, {"2", "退款中", "2", "退货退款", "包装破损"},
                {"3", "已完成", "2", "退货退款", "宝宝过敏"}, {"4", "已拒绝", "1", "仅退款", "不想要了"}};
        int[] retOrders = {6, 7, 9, 10};
        for (int k = 0; k < ret.length; k++) {
            OldOrder o = oldOrders.get(retOrders[k]);
            o.haveReturn = true;
            OldReturn r = new OldReturn();
            r.reorderId = String.valueOf(91000 + k);
            r.reorderSn = "TH" + o.orderSn;
            r.orderId = o.orderId;
            r.reStatu = ret[k][0];
            r.reStatuStr = ret[k][1];
            r.reType = ret[k][2];
            r.reTypeStr = ret[k][3];
            r.reasonText = ret[k][4];
            r.refuseNote = "4".equals(r.reStatu) ? "商品已使用，不支持退款" : "";
            r.createdStr = ts(LocalDateTime.parse(o.createdAt, TS).plusDays(5));
            OldGoods g = o.goods.get(0);
            OldGoods rg = new OldGoods();
            rg.goodsId = g.goodsId;
            rg.goodsName = g.goodsName;
            rg.goodsImg = g.goodsImg;
            rg.goodsPrice = g.goodsPrice;
            rg.goodsAttr = g.goodsAttr;
            rg.validityDate = g.validityDate;
            rg.goodsNumber = g.goodsNumber;
            rg.reNumber = 1;
            rg.recId = g.recId;
            rg.regId = r.reorderId;
            g.reNumber = 1;
            r.goods.add(rg);
            r.returnAmount = new BigDecimal(g.goodsPrice);
            oldReturns.add(r);
        }
        // money logs: 2/4 -> pending, 5/8 -> entered (some already withdrawn)
        int logSeq = 0;
        for (OldOrder o : oldOrders) {
            String st;
            if ("2".equals(o.status) || "4".equals(o.status)) {
                st = "0";
            } else if ("5".equals(o.status) || "8".equals(o.status)) {
                st = "1";
            } else {
                continue;
            }
            OldLog l = new OldLog();
            l.logId = String.valueOf(81000 + ++logSeq);
            l.shopId = o.shopId;
            l.orderSn = o.orderSn;
            l.orderId = o.orderId;
            l.opTime = "0".equals(st) ? o.payTime : ts(LocalDateTime.parse(o.createdAt, TS).plusDays(15));
            l.userMoney = o.separateMoney;
            l.status = st;
            oldLogs.add(l);
        }
        // history: success (2 logs), auditing (1), paying (1), failed (money returned)
        List<OldLog> entered = new ArrayList<>();
        for (OldLog l : oldLogs) {
            if ("1".equals(l.status)) {
                entered.add(l);
            }
        }
        oldWithdraw(Arrays.asList(entered.get(0), entered.get(1)), "1", "2022-12-20 10:30:00", "已打款至尾号5678的银行卡");
        oldWithdraw(Arrays.asList(entered.get(2)), "2", "2023-02-11 14:05:00", "");
        oldWithdraw(Arrays.asList(entered.get(3)), "3", "2023-02-18 09:45:00", "财务打款中");
        OldWithdraw failed = oldWithdraw(new ArrayList<>(), "4", "2023-01-08 16:20:00", "收款账户信息有误，提现失败，金额已退回");
        failed.amount = new BigDecimal("66.00");
        failed.taxAmount = BigDecimal.ZERO.setScale(2);
        failed.incomeAmount = failed.amount;
    }

    OldWithdraw oldWithdraw(List<OldLog> logs, String status, String time, String note) {
        OldWithdraw w = new OldWithdraw();
        w.id = String.valueOf(92000 + ++oldWithdrawSeq);
        w.shopId = Backend.OLD_SHOP_ID;
        w.payNo = "OTX" + time.substring(0, 10).replace("-", "") + String.format("%03d", oldWithdrawSeq);
        BigDecimal sum = BigDecimal.ZERO;
        for (OldLog l : logs) {
            sum = sum.add(l.userMoney);
            l.status = "2";
            l.withdrawId = w.id;
        }
        w.amount = sum.setScale(2, RoundingMode.HALF_UP);
        w.taxAmount = MoneyApi.tax(w.amount, "2");
        w.incomeAmount = w.amount.subtract(w.taxAmount);
        w.opTime = time;
        w.status = status;
        w.adminNote = note;
        oldWithdrawals.add(w);
        return w;
    }

    // ------------------------------------------------------------ articles, home, materials

    private static final String[][] ARTICLES = {
            {"1", "平台服务协议", "1"},
            {"2", "个人信息保护政策", "1"},
            {"4", "对私提现授权书模板", "2"},
            {"7", "跨境法规告知书", "1"},
            {"8", "平台售后政策", "1"},
            {"9", "客户信息保护承诺书", "1"},
            {"18", "关于部分服务方用户发票开具的通知", "1"},
            {"22", "处罚及投诉公示", "3"},
            {"23", "知识产权投诉公示", "1"},
            {"25", "门店同意个人推广同意书", "1"},
            {"26", "好活隐私权政策", "1"},
            {"27", "好活平台注册协议", "1"},
            {"28", "好活平台须知", "1"},
            {"29", "历史佣金债权债务变更同意书", "1"},
    };

    private void seedContent() {
        for (String[] a : ARTICLES) {
            Article x = new Article();
            x.id = a[0];
            x.title = a[1];
            x.contentType = a[2];
            StringBuilder sb = new StringBuilder();
            sb.append("<h3 style=\"text-align:center\">").append(a[1]).append("</h3>");
            sb.append("<p>更新日期：2024年1月1日　生效日期：2024年1月1日</p>");
            sb.append("<p>欢迎您使用门店服务。为明确双方权利义务，请您在使用前仔细阅读《").append(a[1])
                    .append("》（以下简称“本文件”）的全部内容，特别是以加粗形式提示您注意的条款。</p>");
            sb.append("<p><b>第一条</b>　本文件适用于通过门店端应用开展经营活动的门店及其员工。</p>");
            sb.append("<p><b>第二条</b>　门店应当保证所提交资料真实、准确、完整，并及时更新。</p>");
            sb.append("<p><b>第三条</b>　如对本文件内容有任何疑问，可拨打客服电话").append(Backend.SERVICE_TEL).append("咨询。</p>");
            if ("22".equals(x.id)) {
                sb.append("<p><img src=\"").append(image("article-22-1", 750, 500)).append("\"/></p>");
            }
            x.content = sb.toString();
            if ("4".equals(x.id)) {
                x.sysType = "1";
                x.image1 = image("article-4-template", 750, 1060);
                x.image2 = image("article-4-demo", 750, 1060);
                x.content = "";
            } else if ("25".equals(x.id)) {
                x.image1 = Backend.pdf("consent-25.pdf", "Store consent to personal promotion - Niujia");
            }
            articles.put(x.id, x);
        }

        SysMessage m1 = new SysMessage();
        m1.id = "601";
        m1.title = "关于春节期间物流安排的公告";
        m1.content = "<p>春节期间（除夕至初六）平台仓库暂停发货，初七起按下单顺序陆续发出，感谢理解。</p>";
        m1.showTime = ts(now.minusDays(3).withHour(10).withMinute(0).withSecond(0));
        SysMessage m2 = new SysMessage();
        m2.id = "602";
        m2.title = "门店佣金结算规则调整通知";
        m2.content = "<p>自下月1日起，订单确认收货后7天进入可提现余额，每月提现上限为" + Backend.MONTH_LIMIT + "元。</p>";
        m2.showTime = ts(now.minusDays(8).withHour(15).withMinute(30).withSecond(0));
        SysMessage m3 = new SysMessage();
        m3.id = "603";
        m3.title = "新品上架：有机奶粉系列";
        m3.content = "<p>有机奶粉系列新品已上架，欢迎门店分享推广。</p><p><img src=\"" + image("message-603", 750, 400) + "\"/></p>";
        m3.showTime = ts(now.minusDays(15).withHour(9).withMinute(0).withSecond(0));
        messages.put(m1.id, m1);
        messages.put(m2.id, m2);
        messages.put(m3.id, m3);

        Backend.apk("niujia-" + Backend.LATEST_VERSION + ".apk");
        pages.put("spring-sale.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>春季母婴节</title></head><body><h2>春季母婴节</h2><p>全场奶粉满399减40，活动时间以页面公示为准。</p>"
                + "<img style=\"width:100%\" src=\"" + image("page-spring-sale", 750, 500) + "\"/></body></html>");

        MaterialAdvert ma1 = new MaterialAdvert();
        ma1.id = "301";
        ma1.title = "新品种草素材";
        ma1.desc = "有机奶粉系列上新图文";
        ma1.contentType = "2";
        ma1.images = image("material-advert-301-1", 750, 1000) + "," + image("material-advert-301-2", 750, 1000)
                + "," + image("material-advert-301-3", 750, 1000);
        MaterialAdvert ma2 = new MaterialAdvert();
        ma2.id = "302";
        ma2.title = "科学喂养小课堂";
        ma2.desc = "转奶期注意事项";
        ma2.contentType = "1";
        ma2.content = "<h3>科学喂养小课堂</h3><p>转奶建议循序渐进，一般用7到10天完成过渡，先替换一顿，观察宝宝大便与精神状态。</p>"
                + "<p><img src=\"" + image("material-advert-302-1", 750, 500) + "\"/></p>";
        materialAdverts.put(ma1.id, ma1);
        materialAdverts.put(ma2.id, ma2);

        banners.add(advert("101", "春季母婴节", "1", url("pages/spring-sale.html"), "", ""));
        banners.add(advert("102", "爱他美限时特惠", "2", "", "2001", "3"));
        banners.add(advert("103", "新品种草素材", "3", "", "301", ""));
        banners.add(advert("104", "平台公告", "4", "", "601", ""));
        Advert notice = advert("701", "平台重要通知", "4", "", "602", "");
        notice.isNotice = "1";
        notice.noticeContent = "<h3>平台重要通知</h3><p>门店佣金结算规则已调整，详情请查看公告。</p>";
        Advert open = advert("702", "开屏：美素佳儿特价", "2", "", Backend.SKU_SPECIAL_OFFER, "1");
        open.image = image("advert-open-702", 600, 800);
        openAdverts.add(notice);
        openAdverts.add(open);

        categories.add(new Category("11", "新品推荐"));
        categories.add(new Category("12", "爆款素材"));
        categories.add(new Category("13", "育儿知识"));
        String[] titles = {"有机奶粉上新，给宝宝更纯净的营养", "转奶期怎么做？三步轻松过渡", "本周爆款：纸尿裤囤货好时机",
                "维生素D每天补多少？一图看懂", "宝宝第一口辅食，选高铁米粉", "孕期营养清单，叶酸别忘了", "羊奶粉适合哪些宝宝？"};
        String[] tags = {"新品,有机,奶粉", "转奶,喂养", "爆款,囤货", "维生素,科普", "辅食,米粉", "孕期,营养", "羊奶粉,好物"};
        List<Goods> listed = new ArrayList<>();
        for (Goods g : goods) {
            if ("1".equals(g.status)) {
                listed.add(g);
            }
        }
        for (int i = 1; i <= 23; i++) {
            Material x = new Material();
            x.id = String.valueOf(400 + i);
            x.categoryId = categories.get(i % 3).id;
            x.title = titles[i % titles.length] + "（" + i + "）";
            if (i == 23) {
                x.title += "\n① 尺码按体重选，宝宝长得快别多囤小码\n② 换季前后各备一包\n③ 开封后放在阴凉干燥处"
                        + "\n④ 活动期间满399减40\n⑤ 转发给宝妈群，带来新客户";
            }
            x.keyWord = tags[i % tags.length];
            int n = 1 + (i * 5) % 9;
            for (int k = 0; k < n; k++) {
                x.images.add(image("material-" + x.id + "-" + k, 600, 600));
            }
            if (i % 4 != 0) {
                // a material written before its goods was delisted
                Goods g = i == 22 ? goodsBySku.get(Backend.SKU_DELISTED) : listed.get((i * 7) % listed.size());
                x.skuId = g.skuId;
                x.quantity = g.variants.get(0).quantity;
            }
            materials.add(x);
        }
    }

    private Advert advert(String id, String name, String linkType, String u, String id1, String id2) {
        Advert a = new Advert();
        a.id = id;
        a.name = name;
        a.image = image("banner-" + id, 750, 320);
        a.linkType = linkType;
        a.url = u;
        a.id1 = id1;
        a.id2 = id2;
        a.linkToolId = "LT" + id;
        return a;
    }
}
