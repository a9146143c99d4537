// Stands in for the app's backend (Constant.BASE_HOST): a small working replacement server used by
// the start command and the tests. This file: home aggregation, messages, materials, share QR codes,
// goods, orders, after-sales, logistics, sales statistics, members (customers) and staff sales.
package com.bolaa.niujia.backend;

import com.bolaa.niujia.backend.Backend.Req;
import com.bolaa.niujia.backend.Data.Account;
import com.bolaa.niujia.backend.Data.Advert;
import com.bolaa.niujia.backend.Data.Discount;
import com.bolaa.niujia.backend.Data.Goods;
import com.bolaa.niujia.backend.Data.Line;
import com.bolaa.niujia.backend.Data.Material;
import com.bolaa.niujia.backend.Data.MaterialAdvert;
import com.bolaa.niujia.backend.Data.Member;
import com.bolaa.niujia.backend.Data.Order;
import com.bolaa.niujia.backend.Data.Parcel;
import com.bolaa.niujia.backend.Data.Refund;
import com.bolaa.niujia.backend.Data.RefundLine;
import com.bolaa.niujia.backend.Data.Review;
import com.bolaa.niujia.backend.Data.Shop;
import com.bolaa.niujia.backend.Data.SysMessage;
import com.bolaa.niujia.backend.Data.Variant;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.bolaa.niujia.backend.Backend.data;
import static com.bolaa.niujia.backend.Backend.fail;
import static com.bolaa.niujia.backend.Backend.m;
import static com.bolaa.niujia.backend.Backend.nz;
import static com.bolaa.niujia.backend.Backend.obj;
import static com.bolaa.niujia.backend.Backend.route;

final class ShopApi {

    private ShopApi() {
    }

    static void register() {
        route("njyx-misc/fore/home/aggregation", true, ShopApi::home);
        route("njyx-misc/sysMessage/getInfo", true, ShopApi::messageInfo);
        route("njyx-misc/materialAdvert/getInfo", true, ShopApi::materialAdvertInfo);
        route("njyx-misc/advertNoticeConfirm/confirmNotice", true, ShopApi::confirmNotice);
        route("njyx-misc/articleCategory/getMaterialCategoryList", true, ShopApi::materialCategories);
        route("njyx-misc/article/getMaterialArticleList", true, ShopApi::materialList);
        route("njyx-user/shop/getShopShareInfo", true, ShopApi::storeShare);
        route("njyx-goods/sku/getAppGoodsShareInfo", true, ShopApi::goodsShare);
        route("njyx-goods/sku/getAppSkuList", true, ShopApi::goodsList);
        route("njyx-goods/sku/shopGoodsDetail", true, ShopApi::goodsInfo);
        route("njyx-activity/memberApplet/getAppCouponPackageForGoodsDetail", true, ShopApi::goodsCoupons);
        route("njyx-goods/reviews/pageForGoodsDetail", true, ShopApi::goodsReviews);
        route("njyx-goods/retailGoods/getSpuLabelList", true, ShopApi::goodsLabels);
        route("njyx-order/memberDataOrder/appOrderCountStat", true, ShopApi::orderCounts);
        route("njyx-order/memberOrder/orderPage", true, ShopApi::orderList);
        route("njyx-order/memberOrder/orderInfo", true, ShopApi::orderInfo);
        route("njyx-order/memberOrder/logistics_trace_info", true, ShopApi::logistics);
        route("njyx-order/order/memberOrderRefund/appPageList", true, ShopApi::afterList);
        route("njyx-order/order/memberOrderRefund/info", true, ShopApi::afterInfo);
        route("njyx-order/memberDataOrder/saleDataStatisticsPlus", true, ShopApi::salesInfo);
        route("njyx-order/memberOrder/paidOrderPages", true, ShopApi::salesOrders);
        route("njyx-user/fore/shop/dataStatisticsPlus", true, ShopApi::storeSales);
        route("njyx-user/fore/member/page_list", true, ShopApi::memberList);
        route("njyx-user/fore/member/info", true, ShopApi::memberInfo);
        route("njyx-user/fore/employee/sale_statistics", true, ShopApi::staffSales);
    }

    // ---------------------------------------------------------------- time filters

    /** timeScope All/ALL (everything), Month, Day, or a custom startDate..endDate (yyyy-MM-dd, inclusive). */
    static final class Period {
        LocalDate from;
        LocalDate to;

        static Period of(Req r) {
            Period p = new Period();
            String scope = r.text("timeScope").toUpperCase(Locale.ROOT);
            LocalDate today = data.today;
            if ("DAY".equals(scope)) {
                p.from = today;
                p.to = today;
            } else if ("MONTH".equals(scope)) {
                p.from = today.withDayOfMonth(1);
                p.to = today.withDayOfMonth(today.lengthOfMonth());
            } else if (!"ALL".equals(scope)) {
                p.from = date(r.text("startDate"));
                p.to = date(r.text("endDate"));
            }
            return p;
        }

        private static LocalDate date(String s) {
            if (s.isEmpty()) {
                return null;
            }
            try {
                return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
            } catch (DateTimeParseException e) {
                throw fail("日期格式错误，应为yyyy-MM-dd");
            }
        }

        boolean contains(LocalDateTime t) {
            if (t == null) {
                return false;
            }
            LocalDate d = t.toLocalDate();
            return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
        }

        boolean contains(String ts) {
            return ts != null && !ts.isEmpty() && contains(LocalDateTime.parse(ts, Data.TS));
        }
    }

    // ---------------------------------------------------------------- visibility

    /** Orders the caller may see: its store's, and only its own sales for a staff account. */
    static List<Order> visibleOrders(Req r) {
        Account a = r.me();
        List<Order> out = new ArrayList<>();
        for (Order o : data.orders) {
            if (o.shopId.equals(a.shopId) && (a.isMain() || a.id.equals(o.employeeId))) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparing((Order o) -> o.createTime).reversed().thenComparing(o -> o.code));
        return out;
    }

    static Order visibleOrder(Req r, String code) {
        Order o = data.orderByCode.get(code);
        Account a = r.me();
        if (o == null || !o.shopId.equals(a.shopId) || (!a.isMain() && !a.id.equals(o.employeeId))) {
            throw fail("404", "订单不存在");
        }
        return o;
    }

    static List<Member> visibleMembers(Req r) {
        Account a = r.me();
        List<Member> out = new ArrayList<>();
        for (Member mb : data.members) {
            if (mb.shopId.equals(a.shopId) && (a.isMain() || a.id.equals(mb.employeeId))) {
                out.add(mb);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- home, messages, materials

    private static Map<String, Object> advertJson(Advert a) {
        return obj("adFrontCoverImage", a.image, "adName", a.name, "id", a.id,
                "linkTool", obj("id", a.linkToolId, "id1", a.id1, "id2", a.id2, "id3", "", "linkToolRemark", a.name,
                        "linkToolUrl", a.url, "linkType", a.linkType, "url", a.url, "var1", "", "var2", "", "var3", ""),
                "linkToolId", a.linkToolId, "isNotice", a.isNotice, "noticeContent", a.noticeContent);
    }

    private static Object home(Req r) {
        Account a = r.me();
        List<Object> banners = new ArrayList<>();
        for (Advert x : data.banners) {
            banners.add(advertJson(x));
        }
        List<Object> open = new ArrayList<>();
        for (Advert x : data.openAdverts) {
            if (!data.noticesConfirmed.contains(a.id + "#" + x.id)) {
                open.add(advertJson(x));
            }
        }
        List<Object> msgs = new ArrayList<>();
        for (SysMessage mm : data.messages.values()) {
            msgs.add(obj("content", mm.content.replaceAll("<[^>]*>", ""), "createTime", mm.showTime, "id", mm.id,
                    "readStatus", data.messagesRead.contains(a.id + "#" + mm.id) ? "1" : "0", "title", mm.title));
        }
        return obj("bannerAdvertList", banners, "messageList", msgs, "openAdvertList", open);
    }

    private static Object messageInfo(Req r) {
        SysMessage mm = data.messages.get(r.text("id"));
        if (mm == null) {
            throw fail("404", "消息不存在");
        }
        data.messagesRead.add(r.me().id + "#" + mm.id);
        return obj("id", mm.id, "memberIdList", new ArrayList<>(), "memberType", "", "msgContent", mm.content,
                "msgTitle", mm.title, "sendType", "1", "shopIdList", new ArrayList<>(), "shopType", "",
                "showEmployee", "1", "showShop", "1", "showTime", mm.showTime, "status", "1", "sysType", "2");
    }

    private static Object materialAdvertInfo(Req r) {
        MaterialAdvert ma = data.materialAdverts.get(r.text("id"));
        if (ma == null) {
            throw fail("404", "素材不存在");
        }
        return obj("contentType", ma.contentType, "id", ma.id, "materialContent", ma.content, "materialDesc", ma.desc,
                "materialImages", ma.images, "materialTitle", ma.title, "status", "1");
    }

    private static Object confirmNotice(Req r) {
        String id = r.required("advId", "缺少公告id");
        boolean known = false;
        for (Advert a : data.openAdverts) {
            known |= a.id.equals(id) && "1".equals(a.isNotice);
        }
        if (!known) {
            throw fail("404", "公告不存在");
        }
        data.noticesConfirmed.add(r.me().id + "#" + id);
        r.message = "已确认";
        return null;
    }

    private static Object materialCategories(Req r) {
        List<Object> out = new ArrayList<>();
        for (Data.Category c : data.categories) {
            out.add(obj("categoryName", c.name, "id", c.id));
        }
        return out;
    }

    private static Object materialList(Req r) {
        String cat = r.text("categoryId");
        List<Object> rows = new ArrayList<>();
        for (int i = data.materials.size() - 1; i >= 0; i--) {
            Material x = data.materials.get(i);
            if (!cat.isEmpty() && !cat.equals(x.categoryId)) {
                continue;
            }
            Goods g = data.goodsBySku.get(x.skuId);
            Map<String, Object> row = obj("articleTitle", x.title, "goodsFrontCoverImage", g == null ? "" : g.cover(),
                    "goodsName", g == null ? "" : g.goodsName, "id", x.id, "imageList", new ArrayList<>(x.images),
                    "keyWord", x.keyWord);
            if (g == null) {
                row.putAll(obj("priceOriginal", "", "priceRetail", "", "retailGoodsId", "", "skuId", "0", "quantity", "",
                        "taxes", "", "priceTaxes", "", "priceTaxForShow", "", "commission", ""));
            } else {
                Variant v = g.variant(x.quantity);
                BigDecimal sell = g.sell(v);
                BigDecimal tax = g.tax(sell);
                row.putAll(obj("priceOriginal", m(v.price.add(g.tax(v.price))), "priceRetail", m(sell),
                        "retailGoodsId", g.goodsId, "skuId", g.skuId, "quantity", String.valueOf(v.quantity),
                        "taxes", m(tax), "priceTaxes", m(sell.add(tax)), "priceTaxForShow", m(sell.add(tax)),
                        "commission", m(g.commission(v))));
            }
            rows.add(row);
        }
        return Backend.page(r, rows);
    }

    // ---------------------------------------------------------------- share

    private static Object storeShare(Req r) {
        Shop s = r.shop();
        String content = Backend.url("share/store?shopId=" + s.id);
        return obj("address", s.fullAddress(), "phone", s.contactPhone, "qrCodeBase64", Backend.qrBase64(content),
                "shopId", s.id, "shopName", s.shopName);
    }

    static Goods goods(Req r) {
        String sku = r.required("skuId", "缺少商品skuId");
        Goods g = data.goodsBySku.get(sku);
        if (g == null) {
            throw fail("404", "商品不存在");
        }
        return g;
    }

    private static Object goodsShare(Req r) {
        Goods g = goods(r);
        if (!"1".equals(g.status)) {
            throw fail("商品已下架，无法分享");
        }
        Variant v = g.variant(r.integer("quantity"));
        Shop s = r.shop();
        String content = Backend.url("share/goods?skuId=" + g.skuId + "&quantity=" + v.quantity + "&shopId=" + s.id);
        BigDecimal sell = g.sell(v);
        return obj("brandIconUrl", g.brandIcon, "brandName", g.brandName, "frontCoverImage", g.cover(),
                "goodsImages", String.join(",", g.images), "goodsName", g.goodsName, "id", g.skuId,
                "nationName", g.nationName, "havePackage", g.havePackage ? "1" : "0",
                "haveSpecialOffer", g.special ? "1" : "0", "nationalFlagIconUrl", g.flagIcon,
                "priceRetail", m(sell), "priceRetailForShow", m(sell.add(g.tax(sell))),
                "shopQrcodeBase64", Backend.qrBase64(content));
    }

    // ---------------------------------------------------------------- goods

    static BigDecimal showPrice(Goods g) {
        Variant v = g.variants.get(0);
        BigDecimal sell = g.sell(v);
        return sell.add(g.tax(sell));
    }

    private static Object goodsList(Req r) {
        String key = r.text("goodsName");
        if (key.isEmpty()) {
            key = r.text("key");
        }
        String k = key.toLowerCase(Locale.ROOT);
        List<Goods> list = new ArrayList<>();
        for (Goods g : data.goods) {
            if (!"1".equals(g.status)) {
                continue;
            }
            if (!k.isEmpty() && !g.goodsName.toLowerCase(Locale.ROOT).contains(k) && !g.brandName.toLowerCase(Locale.ROOT).contains(k)) {
                continue;
            }
            list.add(g);
        }
        String sort = r.str("sortType", "1");
        Comparator<Goods> bySku = Comparator.comparing(g -> g.skuId);
        if ("3".equals(sort)) {
            list.sort(Comparator.comparing(ShopApi::showPrice).thenComparing(bySku));
        } else if ("4".equals(sort)) {
            list.sort(Comparator.comparing(ShopApi::showPrice).reversed().thenComparing(bySku));
        } else if ("5".equals(sort)) {
            list.sort(Comparator.comparingInt((Goods g) -> g.sales).thenComparing(bySku));
        } else if ("6".equals(sort)) {
            list.sort(Comparator.comparingInt((Goods g) -> g.sales).reversed().thenComparing(bySku));
        } else {
            list.sort(Comparator.comparingInt((Goods g) -> g.sortValue).reversed().thenComparing(bySku));
        }
        List<Object> rows = new ArrayList<>();
        for (Goods g : list) {
            Variant v = g.variants.get(0);
            BigDecimal sell = g.sell(v);
            BigDecimal tax = g.tax(sell);
            rows.add(obj("commission", m(g.commission(v)), "frontCoverImage", g.cover(), "goodsImages", String.join(",", g.images),
                    "goodsName", g.goodsName, "id", g.goodsId, "skuId", g.skuId, "priceRetail", m(sell),
                    "sortValue", String.valueOf(g.sortValue), "status", g.status, "taxes", m(tax),
                    "havePackage", g.havePackage ? "1" : "0", "haveSpecialOffer", g.special ? "1" : "0",
                    "priceTax", m(sell.add(tax)), "priceTaxForShow", m(v.price.add(g.tax(v.price))),
                    "wrSpecQuantity", String.valueOf(v.quantity), "tradeType", g.tradeType, "sales", g.sales));
        }
        return Backend.page(r, rows);
    }

    private static Map<String, Object> reviewJson(Review rv, Goods g) {
        return obj("id", rv.id, "isAnonymous", rv.anonymous ? "1" : "0", "memberId", rv.memberId,
                "memberName", rv.memberName, "memberImages", rv.memberImage, "createTime", rv.createTime,
                "orderCode", rv.orderCode, "reviewsContent", rv.content, "reviewsImages", rv.images, "score", rv.score,
                "shopId", Backend.MAIN_SHOP_ID, "shopName", data.shops.get(Backend.MAIN_SHOP_ID).shopName,
                "skuId", g.skuId, "skuName", g.goodsName, "status", "1");
    }

    static List<Review> reviewsOf(Goods g) {
        List<Review> out = new ArrayList<>();
        for (Review rv : data.reviews) {
            if (rv.skuId.equals(g.skuId)) {
                out.add(rv);
            }
        }
        out.sort(Comparator.comparing((Review x) -> x.createTime).reversed().thenComparing(x -> x.id));
        return out;
    }

    private static Object goodsInfo(Req r) {
        Goods g = goods(r);
        Variant cur = g.variant(r.integer("quantity"));
        BigDecimal sell = g.sell(cur);
        BigDecimal tax = g.tax(sell);
        Map<String, List<Object>> attrs = new LinkedHashMap<>();
        // a delisted goods has no specs left; an off-sale one lists them but none is current
        for (Variant v : "1".equals(g.status) ? g.variants : new ArrayList<Variant>()) {
            BigDecimal vs = g.sell(v);
            attrs.computeIfAbsent(v.attrNames, k -> new ArrayList<>()).add(obj("attrNames", v.attrNames,
                    "goodsId", g.goodsId, "goodsImages", g.cover(), "goodsName", g.goodsName + " " + v.specName,
                    "isCurrent", v == cur && !"1".equals(g.offSale) ? "1" : "0", "priceRetail", m(vs), "batchSpecId", v.batchSpecId,
                    "quantity", v.quantity, "specName", v.specName, "specUnit", g.unit, "taxes", m(g.tax(vs)),
                    "label", v.label, "termOfValidity", v.termOfValidity, "inventoryNumber", v.stock));
        }
        List<Object> attrList = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : attrs.entrySet()) {
            attrList.add(obj("attrNames", e.getKey(), "skuList", e.getValue()));
        }
        List<Object> reviews = new ArrayList<>();
        List<Review> all = reviewsOf(g);
        // The detail screen labels "商品评论 (n)" with the list size, so every review is sent.
        for (Review rv : all) {
            reviews.add(reviewJson(rv, g));
        }
        Object special = null;
        if (g.special) {
            special = obj("actEndTime", Data.ts(data.today.plusDays(10).atTime(23, 59, 59)), "actId", "SO" + g.skuId,
                    "actName", g.specialName, "actStartTime", Data.ts(data.today.minusDays(5).atStartOfDay()),
                    "allowUseCoupon", "0", "priceSpecialOffer", m(sell), "retailGoodsId", g.goodsId);
        }
        return obj("brandIconUrl", g.brandIcon, "brandName", g.brandName, "frontCoverImage", g.cover(),
                "buyCountLower", 1, "buyCountLimit", 99, "buyCountStep", 1, "goodsDetail", g.detailHtml,
                "goodsId", g.goodsId, "batchSpecId", cur.batchSpecId, "goodsImages", String.join(",", g.images),
                "goodsName", g.goodsName, "goodsReviewList", reviews, "reviewTotal", all.size(),
                "inventoryNumber", cur.stock, "offSale", g.offSale, "nationName", g.nationName,
                "nationalFlagIconUrl", g.flagIcon, "priceOriginal", m(cur.price.add(g.tax(cur.price))),
                "priceRetail", m(sell), "priceRetailForShow", m(sell.add(tax)), "serviceTelMember", Backend.SERVICE_TEL,
                "attrList", attrList, "specialOfferInfo", special, "status", g.status, "taxes", tax.doubleValue(),
                "skuId", g.skuId, "quantity", String.valueOf(cur.quantity), "tradeType", g.tradeType,
                "commission", m(g.commission(cur)));
    }

    private static Object goodsCoupons(Req r) {
        Goods g = goods(r);
        int idx = Integer.parseInt(g.skuId) - 2001;
        List<Object> coupons = new ArrayList<>();
        String start = Data.ts(data.today.minusDays(3).atStartOfDay());
        String end = Data.ts(data.today.plusDays(27).atTime(23, 59, 59));
        if (idx % 2 == 0) {
            coupons.add(obj("actEndTime", end, "actStartTime", start, "couponName", "满199减20", "couponRemarks", "全场通用",
                    "couponType", "1", "discount", "", "discountMoney", "20.00", "id", "CP199", "limitNumber", "1000",
                    "memberLimitNumber", "1", "memberOwnCouponId", "", "memberType", "0", "orderMoneyMin", "199.00",
                    "sendType", "1", "shopType", "0", "status", "1", "useEndTime", end, "useStartTime", start,
                    "useTimeDays", "30", "userTimeType", "1"));
        }
        if (idx % 4 == 0) {
            coupons.add(obj("actEndTime", end, "actStartTime", start, "couponName", "满299享95折", "couponRemarks", "奶粉专享",
                    "couponType", "2", "discount", "9.5", "discountMoney", "9.5", "id", "CP299", "limitNumber", "500",
                    "memberLimitNumber", "1", "memberOwnCouponId", "", "memberType", "0", "orderMoneyMin", "299.00",
                    "sendType", "1", "shopType", "0", "status", "1", "useEndTime", end, "useStartTime", start,
                    "useTimeDays", "30", "userTimeType", "1"));
        }
        List<Object> packages = new ArrayList<>();
        if (g.havePackage) {
            List<Object> goodsRows = new ArrayList<>();
            BigDecimal sum = BigDecimal.ZERO;
            for (Goods x : data.packageGoods(g)) {
                Variant v = x.variants.get(0);
                BigDecimal p = x.sell(v);
                sum = sum.add(p);
                goodsRows.add(obj("goodsCount", "1", "packageDiscount", "9", "priceOriginal", m(p),
                        "retailGoodsId", x.goodsId, "skuId", x.skuId));
            }
            packages.add(obj("actEndTime", end, "actName", "组合购", "actStartTime", start, "allowUseCoupon", "0",
                    "buyCountLimit", "10", "buyCountLower", "1", "buyCountStep", "1",
                    "details", "组合购买享9折", "errorMsg", "", "freightTemplateId", "1",
                    "frontCoverImage", Backend.image("package-" + g.skuId, 400, 400), "goodsList", goodsRows,
                    "packageDiscount", "9", "packageId", "PKG" + g.skuId, "packageName", data.packageName(g),
                    "packageRuleId", "PR" + g.skuId, "pricePackage", m(sum.multiply(new BigDecimal("0.9"))),
                    "taxesType", g.tradeType));
        }
        return obj("couponList", coupons, "packageRuleList", packages);
    }

    private static Object goodsReviews(Req r) {
        Goods g = goods(r);
        List<Object> rows = new ArrayList<>();
        for (Review rv : reviewsOf(g)) {
            rows.add(reviewJson(rv, g));
        }
        return Backend.page(r, rows);
    }

    private static Object goodsLabels(Req r) {
        List<Object> labels = new ArrayList<>();
        labels.add(obj("labelDescr", "平台严选，正品保障", "labelId", "1", "labelName", "正品保障"));
        labels.add(obj("labelDescr", "未拆封商品支持7天无理由退货", "labelId", "2", "labelName", "7天无理由"));
        String sku = r.text("skuId");
        Goods g = sku.isEmpty() ? null : data.goodsBySku.get(sku);
        if (g != null && "2".equals(g.tradeType)) {
            labels.add(obj("labelDescr", "海外直邮，需提供订购人身份证信息", "labelId", "3", "labelName", "跨境直邮"));
        }
        return obj("crossBorderTrade", "跨境商品需缴纳跨境电商综合税，单次交易限值5000元",
                "generalTrade", "一般贸易商品已完税，无需额外缴纳税费", "labelList", labels);
    }

    // ---------------------------------------------------------------- orders

    static String statusName(String s) {
        switch (s) {
            case "10":
                return "已关闭";
            case "20":
                return "待付款";
            case "30":
                return "待发货";
            case "40":
                return "已发货";
            case "100":
                return "已完成";
            default:
                return "";
        }
    }

    static String employeeName(String id) {
        Account a = id == null || id.isEmpty() ? null : data.accounts.get(id);
        return a == null ? "" : a.realName;
    }

    static Map<String, Object> lineJson(Line l, Order o) {
        List<Object> children = new ArrayList<>();
        for (Line c : l.children) {
            children.add(lineJson(c, o));
        }
        BigDecimal emp = o.employeeId.isEmpty() ? BigDecimal.ZERO
                : l.commission.multiply(new BigDecimal("0.20")).setScale(2, RoundingMode.HALF_UP);
        return obj("attrNames", l.attrNames, "buyCount", String.valueOf(l.buyCount), "goodsImages", l.goodsImage,
                "goodsList", children, "goodsName", l.goodsName, "goodsType", l.goodsType,
                "priceRetail", m(l.priceRetail), "priceOriginal", m(l.priceOriginal),
                "quantity", String.valueOf(l.quantity), "termOfValidity", l.termOfValidity, "unit", l.unit,
                "brandName", l.brandName, "chainCommission", "0.00", "employeeCommission", m(emp),
                "isReview", "100".equals(o.status) ? "1" : "0", "memberId", o.memberId, "retailGoodsId", l.goodsId,
                "shopCommission", m(l.commission), "shopId", o.shopId, "subTotal", m(l.subTotal()),
                "wrBatchSn", l.wrBatchSn, "skuId", l.skuId);
    }

    static List<Object> linesJson(Order o) {
        List<Object> out = new ArrayList<>();
        for (Line l : o.lines) {
            out.add(lineJson(l, o));
        }
        return out;
    }

    static List<Object> discountsJson(Order o) {
        List<Object> out = new ArrayList<>();
        for (Discount d : o.discounts) {
            out.add(obj("actDesc", d.actDesc, "actId", d.actId, "actId2", "", "actName", d.actName, "detailId", "",
                    "discountMoney", m(d.amount), "id", d.id, "orderCode", o.code, "type", d.type));
        }
        return out;
    }

    private static BigDecimal discountOf(Order o, String type) {
        BigDecimal s = BigDecimal.ZERO;
        for (Discount d : o.discounts) {
            if (d.type.equals(type)) {
                s = s.add(d.amount);
            }
        }
        return s;
    }

    private static String tradeType(Order o) {
        return o.taxes().signum() > 0 ? "2" : "1";
    }

    private static Object orderCounts(Req r) {
        List<Order> list = visibleOrders(r);
        List<Object> out = new ArrayList<>();
        for (String s : new String[]{"20", "30", "40", "100", "10"}) {
            int n = 0;
            for (Order o : list) {
                if (o.status.equals(s)) {
                    n++;
                }
            }
            out.add(obj("orderCount", n, "status", s));
        }
        return out;
    }

    static boolean matches(Order o, String key) {
        if (key.isEmpty()) {
            return true;
        }
        String k = key.toLowerCase(Locale.ROOT);
        if (o.code.toLowerCase(Locale.ROOT).contains(k)) {
            return true;
        }
        for (Line l : o.lines) {
            if (l.goodsName.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    private static Object orderList(Req r) {
        String status = r.str("status", "0");
        String key = r.text("orderCode");
        Shop shop = r.shop();
        List<Object> rows = new ArrayList<>();
        for (Order o : visibleOrders(r)) {
            if (!"0".equals(status) && !status.isEmpty() && !status.equals(o.status)) {
                continue;
            }
            if (!matches(o, key)) {
                continue;
            }
            rows.add(obj("commission", m(o.shopCommission()), "createTime", Data.ts(o.createTime),
                    "detailList", linesJson(o), "discountList", discountsJson(o), "discountTotal", m(o.discountTotal()),
                    "employeeCommission", m(o.employeeCommission()), "employeeName", employeeName(o.employeeId),
                    "finalTotal", m(o.finalTotal()), "orderCode", o.code, "orderTotal", m(o.orderTotal()),
                    "orderType", o.orderType, "paymentMoney", m(o.finalTotal()), "paymentTime", Data.ts(o.payTime),
                    "paymentType", o.paymentType, "paymentTypeName", o.paymentTypeName, "phone", o.phone,
                    "receiver", o.receiver, "shopCommission", m(o.shopCommission()), "shopId", o.shopId,
                    "shopName", shop.shopName, "status", o.status, "statusName", statusName(o.status)));
        }
        return Backend.page(r, rows);
    }

    private static Object orderInfo(Req r) {
        Order o = visibleOrder(r, r.required("orderCode", "缺少订单编号"));
        Member mb = data.member(o.memberId);
        List<Object> logistics = new ArrayList<>();
        for (Parcel p : o.parcels) {
            logistics.add(obj("logisticsCompanyCode", p.companyCode, "logisticsCompanyName", p.companyName,
                    "trackingSn", p.trackingSn));
        }
        return obj("address", o.address, "areaNames", o.areaNames, "goodsTotal", m(o.goodsTotal()),
                "completeTime", Data.ts(o.completeTime), "discountCoupon", m(discountOf(o, "1")),
                "discountLivestream", m(discountOf(o, "4")), "discountPackage", m(discountOf(o, "3")),
                "discountSpecialOffer", m(discountOf(o, "2")), "discountTotal", m(o.discountTotal()),
                "employeeId", o.employeeId, "employeeName", employeeName(o.employeeId),
                "expressCompanyName", o.parcels.isEmpty() ? "" : o.parcels.get(0).companyName,
                "finalTotal", m(o.finalTotal()), "goodsList", linesJson(o), "logisticsList", logistics,
                "discountList", discountsJson(o), "idCardNumber", o.idCardNumber, "memberId", o.memberId,
                "memberNickname", mb == null ? "" : mb.nickName, "orderCode", o.code, "orderTotal", m(o.orderTotal()),
                "orderType", o.orderType, "paymentMoney", m(o.finalTotal()), "paymentNumber", o.paymentNumber,
                "paymentTime", Data.ts(o.payTime), "paymentType", o.paymentType, "paymentTypeName", o.paymentTypeName,
                "isPayed", o.payed, "phone", o.phone, "receiver", o.receiver, "shopId", o.shopId,
                "shopName", data.shops.get(o.shopId).shopName, "createTime", Data.ts(o.createTime), "status", o.status,
                "taxes", m(o.taxes()), "tradeType", tradeType(o), "transFee", m(o.transFee));
    }

    private static Object logistics(Req r) {
        String code = r.required("orderCode", "缺少订单编号");
        String sn = r.text("trackingSn");
        List<Parcel> parcels;
        if ("1".equals(r.text("orderCodeType"))) {
            parcels = visibleRefund(r, code).parcels;
        } else {
            parcels = visibleOrder(r, code).parcels;
        }
        Parcel found = null;
        for (Parcel p : parcels) {
            if (sn.isEmpty() || p.trackingSn.equals(sn)) {
                found = p;
                break;
            }
        }
        if (found == null) {
            throw fail("404", "未查询到物流信息");
        }
        List<Object> traces = new ArrayList<>();
        for (String[] t : found.traces) {
            traces.add(obj("content", t[1], "time", t[0]));
        }
        return obj("logisticsCompanyCode", found.companyCode, "logisticsCompanyName", found.companyName,
                "traceList", traces, "trackingSn", found.trackingSn);
    }

    // ---------------------------------------------------------------- after-sales

    static String reStatuName(String s) {
        switch (s) {
            case "FINISH":
                return "退款完成";
            case "REFUND_ING":
                return "退款中";
            case "WAIT_REFUND":
                return "待退款";
            case "CLOSE":
                return "售后关闭";
            case "WAIT_AUDIT":
                return "待审核";
            default:
                return s;
        }
    }

    static Refund visibleRefund(Req r, String sn) {
        Refund f = data.refund(sn);
        if (f == null) {
            throw fail("404", "售后单不存在");
        }
        visibleOrder(r, f.orderCode);
        return f;
    }

    private static Object afterList(Req r) {
        Set<String> codes = new HashSet<>();
        for (Order o : visibleOrders(r)) {
            codes.add(o.code);
        }
        List<Refund> list = new ArrayList<>();
        for (Refund f : data.refunds) {
            if (codes.contains(f.orderCode)) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparing((Refund f) -> f.applyTime).reversed().thenComparing(f -> f.sn));
        List<Object> rows = new ArrayList<>();
        for (Refund f : list) {
            Order o = data.orderByCode.get(f.orderCode);
            List<Object> goods = new ArrayList<>();
            for (RefundLine rl : f.lines) {
                goods.add(obj("baseCode", rl.line.goodsId, "goodsName", rl.line.goodsName,
                        "originalOrderDetail", lineJson(rl.line, o), "refundAmount", m(rl.amount),
                        "refundNum", String.valueOf(rl.num)));
            }
            rows.add(obj("employeeName", employeeName(o.employeeId), "id", f.sn, "orderSn", o.code,
                    "orderStatus", o.status, "orderStatusName", statusName(o.status), "reStatu", f.reStatu,
                    "reStatuName", reStatuName(f.reStatu), "refundAmount", m(f.amount()), "refundGoodsList", goods,
                    "refundNum", String.valueOf(f.num()), "refundOrderSn", f.sn, "remark", f.remark,
                    "shopName", data.shops.get(o.shopId).shopName));
        }
        return Backend.page(r, rows);
    }

    private static Object afterInfo(Req r) {
        Refund f = visibleRefund(r, r.required("refundOrderSn", "缺少售后单号"));
        Order o = data.orderByCode.get(f.orderCode);
        Member mb = data.member(o.memberId);
        List<Object> goods = new ArrayList<>();
        for (RefundLine rl : f.lines) {
            BigDecimal tax = rl.line.tax.multiply(BigDecimal.valueOf(rl.num))
                    .divide(BigDecimal.valueOf(rl.line.buyCount), 2, RoundingMode.HALF_UP);
            goods.add(obj("baseCode", rl.line.goodsId, "goodsName", rl.line.goodsName,
                    "originalOrderDetail", lineJson(rl.line, o), "payoutAmount", m(rl.amount),
                    "refundActivityDiscount", "0.00", "refundBonusAmount", "0.00", "refundGoodsMount", m(rl.amount.subtract(tax)),
                    "refundNum", String.valueOf(rl.num), "refundShippingFee", "0.00", "refundTax", m(tax),
                    "returnNum", "2".equals(f.reType) ? String.valueOf(rl.num) : "0", "returnShippingFee", "0.00"));
        }
        List<Object> logistics = new ArrayList<>();
        for (Parcel p : f.parcels) {
            logistics.add(obj("logisticsCompanyCode", p.companyCode, "logisticsCompanyName", p.companyName,
                    "refundFreight", "0.00", "returnLogisticsSnPhoto", "", "trackingCode", p.trackingSn));
        }
        List<Object> attachments = new ArrayList<>();
        attachments.add(obj("fileName", "凭证1.png", "fileType", "image",
                "fileUrl", Backend.image("refund-" + f.sn + "-proof", 400, 400)));
        return obj("applicantRemarks", f.applicantRemarks, "applyOperatorName", mb == null ? o.receiver : nz(mb.nickName),
                "applyOperatorType", "1", "applyTime", f.applyTime, "attachments", attachments, "auditTime", f.auditTime,
                "completeTime", f.completeTime, "confirmRefundTime", f.completeTime, "contactTelephone", o.phone,
                "contacts", o.receiver, "employeeId", o.employeeId, "employeeName", employeeName(o.employeeId),
                "logisticsList", logistics, "orderSn", o.code, "orderStatusName", statusName(o.status),
                "payAmount", m(o.finalTotal()), "reStatu", f.reStatu, "reStatuName", reStatuName(f.reStatu),
                "reStatuYo", f.reStatu, "reType", f.reType, "reTypeName", "2".equals(f.reType) ? "退货退款" : "仅退款",
                "reTypeYo", "2".equals(f.reType) ? "RETURN_REFUND" : "REFUND_ONLY", "receptionRemarks", f.remark,
                "refundAmount", m(f.amount()), "refundGoodsList", goods, "refundOrderSn", f.sn, "refundSn", "TK" + f.sn,
                "remark", f.remark, "responsibilityType", "1", "responsibilityTypeName", "买家责任",
                "returnAddress", f.returnAddress, "shopId", o.shopId, "shopName", data.shops.get(o.shopId).shopName);
    }

    // ---------------------------------------------------------------- statistics

    /** Goods actually sold by a line: the line itself, or the children of a package (times its count). */
    static List<Line> leaves(Line l) {
        List<Line> out = new ArrayList<>();
        if (l.children.isEmpty()) {
            out.add(l);
        } else {
            for (Line c : l.children) {
                Line x = new Line();
                x.skuId = c.skuId;
                x.goodsName = c.goodsName;
                x.goodsImage = c.goodsImage;
                x.quantity = c.quantity;
                x.buyCount = c.buyCount * l.buyCount;
                x.priceRetail = c.priceRetail.multiply(l.priceRetail).divide(l.priceOriginal, 2, RoundingMode.HALF_UP);
                x.priceOriginal = c.priceOriginal;
                out.add(x);
            }
        }
        return out;
    }

    private static boolean leafMatches(Line l, String key) {
        return key.isEmpty() || l.goodsName.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    /** Paid orders of the caller in the period. */
    static List<Order> paidOrders(Req r, Period p) {
        List<Order> out = new ArrayList<>();
        for (Order o : visibleOrders(r)) {
            if (o.paid() && p.contains(o.createTime)) {
                out.add(o);
            }
        }
        return out;
    }

    private static Object salesInfo(Req r) {
        Period p = Period.of(r);
        String key = r.text("goodsName");
        Map<String, Object[]> rank = new LinkedHashMap<>(); // sku -> {name, image, amount, units}
        BigDecimal amount = BigDecimal.ZERO;
        int units = 0;
        int count = 0;
        for (Order o : paidOrders(r, p)) {
            boolean hit = false;
            for (Line l : o.lines) {
                for (Line leaf : leaves(l)) {
                    if (!leafMatches(leaf, key)) {
                        continue;
                    }
                    hit = true;
                    units += leaf.units();
                    Object[] e = rank.computeIfAbsent(leaf.skuId, k -> new Object[]{leaf.goodsName, leaf.goodsImage, BigDecimal.ZERO, 0});
                    e[2] = ((BigDecimal) e[2]).add(leaf.subTotal());
                    e[3] = (Integer) e[3] + leaf.units();
                }
            }
            if (hit) {
                count++;
                amount = amount.add(o.finalTotal());
            }
        }
        List<Map.Entry<String, Object[]>> entries = new ArrayList<>(rank.entrySet());
        entries.sort((a, b) -> {
            int c = Integer.compare((Integer) b.getValue()[3], (Integer) a.getValue()[3]);
            if (c == 0) {
                c = ((BigDecimal) b.getValue()[2]).compareTo((BigDecimal) a.getValue()[2]);
            }
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : entries) {
            Object[] v = e.getValue();
            list.add(obj("saleAmount", m((BigDecimal) v[2]), "saleNumber", String.valueOf(v[3]), "skuId", e.getKey(),
                    "skuImages", v[1], "skuName", v[0]));
        }
        return obj("skuSaleRankList", list, "orderCount", String.valueOf(count), "saleAmount", m(amount),
                "saleNumber", String.valueOf(units));
    }

    static List<Object> orderGoodsJson(List<Line> lines, Order o) {
        List<Object> out = new ArrayList<>();
        for (Line l : lines) {
            out.add(lineJson(l, o));
        }
        return out;
    }

    private static Object salesOrders(Req r) {
        Period p = Period.of(r);
        String key = r.text("key");
        Shop shop = r.shop();
        List<Object> rows = new ArrayList<>();
        for (Order o : paidOrders(r, p)) {
            if (!matches(o, key)) {
                continue;
            }
            rows.add(obj("chainCommission", "0.00", "chainId", "", "chainName", "", "completeTime", Data.ts(o.completeTime),
                    "createTime", Data.ts(o.createTime), "employeeCommission", m(o.employeeCommission()),
                    "employeeId", o.employeeId, "employeeName", employeeName(o.employeeId), "finalTotal", m(o.finalTotal()),
                    "orderCode", o.code, "orderGoods", linesJson(o), "paymentMoney", m(o.finalTotal()),
                    "shopCommission", m(o.shopCommission()), "shopId", o.shopId, "shopName", shop.shopName,
                    "status", o.status, "statusName", statusName(o.status)));
        }
        return Backend.page(r, rows);
    }

    private static Object storeSales(Req r) {
        Account a = r.me();
        Period all = new Period();
        Period month = new Period();
        month.from = data.today.withDayOfMonth(1);
        month.to = data.today.withDayOfMonth(data.today.lengthOfMonth());
        Period day = new Period();
        day.from = data.today;
        day.to = data.today;
        BigDecimal allSale = BigDecimal.ZERO;
        BigDecimal monthSale = BigDecimal.ZERO;
        BigDecimal daySale = BigDecimal.ZERO;
        for (Order o : paidOrders(r, all)) {
            allSale = allSale.add(o.finalTotal());
            if (month.contains(o.createTime)) {
                monthSale = monthSale.add(o.finalTotal());
            }
            if (day.contains(o.createTime)) {
                daySale = daySale.add(o.finalTotal());
            }
        }
        int members = 0;
        int monthMembers = 0;
        int dayMembers = 0;
        for (Member mb : visibleMembers(r)) {
            members++;
            if (month.contains(mb.createTime)) {
                monthMembers++;
            }
            if (day.contains(mb.createTime)) {
                dayMembers++;
            }
        }
        BigDecimal allIncome = BigDecimal.ZERO;
        BigDecimal monthIncome = BigDecimal.ZERO;
        BigDecimal pending = BigDecimal.ZERO;
        for (Data.Earning e : data.earnings) {
            if (!e.accountId.equals(a.id)) {
                continue;
            }
            allIncome = allIncome.add(e.amount);
            if (month.contains(e.createTime)) {
                monthIncome = monthIncome.add(e.amount);
            }
            if ("0".equals(e.incomeStatus)) {
                pending = pending.add(e.amount);
            }
        }
        return obj("allIncome", m(allIncome), "allSaleAmount", m(allSale), "canWithdrawAmount", m(data.usable(a.id)),
                "dayMemberCount", String.valueOf(dayMembers), "daySaleAmount", m(daySale),
                "memberCount", String.valueOf(members), "monthIncome", m(monthIncome),
                "monthMemberCount", String.valueOf(monthMembers), "monthSaleAmount", m(monthSale),
                "unIncomeAmount", m(pending));
    }

    // ---------------------------------------------------------------- members

    private static Object memberList(Req r) {
        Period p = Period.of(r);
        String key = r.text("key");
        List<Order> orders = visibleOrders(r);
        List<Member> list = new ArrayList<>();
        for (Member mb : visibleMembers(r)) {
            if (p.from != null || p.to != null) {
                if (!p.contains(mb.createTime)) {
                    continue;
                }
            }
            if (!key.isEmpty() && !nz(mb.nickName).contains(key) && !mb.phone.contains(key)) {
                continue;
            }
            list.add(mb);
        }
        list.sort(Comparator.comparing((Member x) -> x.createTime).reversed().thenComparing(x -> x.id));
        List<Object> rows = new ArrayList<>();
        for (Member mb : list) {
            int units = 0;
            LocalDateTime last = null;
            for (Order o : orders) {
                if (o.memberId.equals(mb.id) && o.paid()) {
                    units += o.units();
                    if (last == null || o.createTime.isAfter(last)) {
                        last = o.createTime;
                    }
                }
            }
            rows.add(obj("buySkuCount", units, "createTime", mb.createTime, "endDate", r.text("endDate"), "id", mb.id,
                    "key", key, "latelyOrderTime", last == null ? null : Data.ts(last), "memberImage", mb.image, "nickName", nz(mb.nickName),
                    "pageCurrent", String.valueOf(r.pageCurrent()), "pageSize", String.valueOf(r.pageSize()),
                    "phone", mb.phone, "startDate", r.text("startDate"), "timeScope", r.text("timeScope")));
        }
        return Backend.page(r, rows);
    }

    private static Object memberInfo(Req r) {
        String id = r.required("id", "缺少会员id");
        Member mb = null;
        for (Member x : visibleMembers(r)) {
            if (x.id.equals(id)) {
                mb = x;
            }
        }
        if (mb == null) {
            throw fail("404", "会员不存在");
        }
        LocalDateTime first = null;
        LocalDateTime last = null;
        BigDecimal amount = BigDecimal.ZERO;
        int units = 0;
        int count = 0;
        Map<String, Object[]> stats = new LinkedHashMap<>(); // name -> {units, amount, orders}
        for (Order o : visibleOrders(r)) {
            if (!o.memberId.equals(mb.id) || !o.paid()) {
                continue;
            }
            count++;
            amount = amount.add(o.finalTotal());
            units += o.units();
            if (first == null || o.createTime.isBefore(first)) {
                first = o.createTime;
            }
            if (last == null || o.createTime.isAfter(last)) {
                last = o.createTime;
            }
            Set<String> seen = new HashSet<>();
            for (Line l : o.lines) {
                for (Line leaf : leaves(l)) {
                    Object[] e = stats.computeIfAbsent(leaf.goodsName, k -> new Object[]{0, BigDecimal.ZERO, 0});
                    e[0] = (Integer) e[0] + leaf.units();
                    e[1] = ((BigDecimal) e[1]).add(leaf.subTotal());
                    if (seen.add(leaf.goodsName)) {
                        e[2] = (Integer) e[2] + 1;
                    }
                }
            }
        }
        List<Object> goods = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : stats.entrySet()) {
            goods.add(obj("buyOrderCount", String.valueOf(e.getValue()[2]), "buySkuCount", String.valueOf(e.getValue()[0]),
                    "goodsAmount", m((BigDecimal) e.getValue()[1]), "goodsName", e.getKey()));
        }
        return obj("buyOrderCount", String.valueOf(count), "buySkuCount", String.valueOf(units), "createTime", mb.createTime,
                "firstOrderTime", Data.ts(first), "goodsStatistics", goods, "id", mb.id, "latelyOrderTime", Data.ts(last),
                "memberImage", mb.image, "nickName", nz(mb.nickName), "orderAmount", m(amount), "phone", mb.phone);
    }

    private static Object staffSales(Req r) {
        Account main = r.mainAccount();
        Period p = Period.of(r);
        List<Object> out = new ArrayList<>();
        for (Account s : UserApi.staffOf(main.shopId)) {
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal income = BigDecimal.ZERO;
            int orders = 0;
            int units = 0;
            for (Order o : data.orders) {
                if (s.id.equals(o.employeeId) && o.paid() && p.contains(o.createTime)) {
                    orders++;
                    units += o.units();
                    amount = amount.add(o.finalTotal());
                    income = income.add(o.employeeCommission());
                }
            }
            int members = 0;
            for (Member mb : data.members) {
                if (s.id.equals(mb.employeeId) && ((p.from == null && p.to == null) || p.contains(mb.createTime))) {
                    members++;
                }
            }
            out.add(obj("id", s.id, "incomeAmount", m(income), "memberCount", String.valueOf(members), "phone", s.userName,
                    "realName", s.realName, "saleOrderAmount", m(amount), "saleOrderCount", String.valueOf(orders),
                    "saleSkuCount", String.valueOf(units), "status", s.staffStatus));
        }
        return out;
    }
}
