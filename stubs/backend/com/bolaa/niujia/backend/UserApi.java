// Stands in for the app's backend (Constant.BASE_HOST): a small working replacement server used by
// the start command and the tests. This file: accounts (login, SMS, password, register, activation
// of old-system stores), store info, staff, protocols, articles, areas, version and system config.
package com.bolaa.niujia.backend;

import com.bolaa.niujia.backend.Backend.Req;
import com.bolaa.niujia.backend.Data.Account;
import com.bolaa.niujia.backend.Data.Area;
import com.bolaa.niujia.backend.Data.Article;
import com.bolaa.niujia.backend.Data.Card;
import com.bolaa.niujia.backend.Data.Registration;
import com.bolaa.niujia.backend.Data.Shop;
import com.bolaa.niujia.backend.Data.TkStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.bolaa.niujia.backend.Backend.data;
import static com.bolaa.niujia.backend.Backend.fail;
import static com.bolaa.niujia.backend.Backend.obj;
import static com.bolaa.niujia.backend.Backend.route;

final class UserApi {

    private UserApi() {
    }

    static final String SCENE_REGISTER = "APP_REGISTER";
    static final String SCENE_RESET = "APP_RESET_PWD";

    /** Every field of RegisterInfoEntity that is a string (status is the int). */
    static final List<String> REG_FIELDS = Arrays.asList("address", "areaCode1", "areaCode2", "areaCode3", "areaName1",
            "areaName2", "areaName3", "authorizeFileUrl", "bankAccountCode", "bankAccountName", "bankName", "bankType",
            "confirmPassword", "idCardBackImage", "idCardFrontImage", "idCardNumber", "inviteCode", "legalPersonName",
            "password", "paymentBankNumber", "personCardImage", "shopHeaderImg", "shopInsideImg", "shopLicenseImg",
            "shopLicenseName", "shopLicenseNumber", "idCardBackImageBank", "bankCardAuthFileUrl", "idCardFrontImageBank",
            "idCardNumberBank", "mobile", "shopName", "smsCode", "contacts", "userName");

    static void register() {
        route("njyx-user/account/loginShop", false, UserApi::login);
        route("njyx-user/account/logout", true, UserApi::logout);
        route("njyx-user/fore/shop/leave_from_platform", true, UserApi::logoff);
        route("njyx-user/account/sendSmsCode", false, UserApi::sendSms);
        route("njyx-user/fore/shop/checkSmsCode", false, UserApi::checkSmsCode);
        route("njyx-user/account/phoneSmsResetPwdForApp", false, UserApi::resetPwd);
        route("njyx-misc/misc/appVersion/newest/detail", false, UserApi::checkVersion);
        route("njyx-misc/misc/appVersion/app_version_statistics", true, UserApi::statistics);
        route("njyx-misc/systemConfig/getSystemConfig", false, UserApi::systemConfig);
        route("njyx-misc/agreement/getInfo", false, UserApi::articleInfo);
        route("njyx-misc/protocol_confirmation/check_confirm", true, UserApi::checkConfirm);
        route("njyx-misc/protocol_confirmation/confirm_protocol_confirmation", true, UserApi::confirmProtocol);
        route("njyx-misc/area/tree", false, UserApi::areaTree);
        route("njyx-misc/area/getAreaByPCode", false, UserApi::areaByParent);
        route("njyx-user/fore/shop/register_info", true, UserApi::registerInfo);
        route("njyx-user/fore/shop/register", false, UserApi::registerShop);
        route("njyx-user/fore/shop/licenseOcrIdentify", false, UserApi::ocr);
        route("njyx-user/fore/shop/invite_code_check", false, UserApi::checkInviteCode);
        route("njyx-user/fore/shop/getShopInfoTK", false, UserApi::activationInfo);
        route("njyx-user/fore/shop/toActive", false, UserApi::activate);
        route("njyx-user/fore/shop/refuseToActive", false, UserApi::refuseActivation);
        route("njyx-user/fore/shop/info", true, UserApi::storeInfo);
        route("njyx-user/fore/shop/logo_update", true, UserApi::updateLogo);
        route("njyx-user/fore/employee/page_list", true, UserApi::staffList);
        route("njyx-user/fore/employee/info", true, UserApi::staffInfo);
        route("njyx-user/fore/employee/save", true, UserApi::staffSave);
        route("njyx-user/fore/employee/reset_pwd", true, UserApi::staffReset);
    }

    // ---------------------------------------------------------------- session

    private static Object login(Req r) {
        String u = r.required("userName", "请输入账号或手机号");
        String p = r.required("password", "请输入密码");
        Account a = data.accountByUser(u);
        if (a == null || !a.password.equals(p)) {
            throw fail("账号或密码错误");
        }
        if (a.loggedOff) {
            throw fail("该账号已注销，无法登录");
        }
        if (!a.isMain() && "0".equals(a.staffStatus)) {
            throw fail("该账号已离职，无法登录");
        }
        String token = Backend.newToken();
        data.sessions.put(token, a.id);
        r.message = "登录成功";
        return obj("token", token, "roleCode", a.roleCode, "realName", a.realName,
                "status", a.isMain() ? a.status : "1");
    }

    static void dropSessions(String accountId) {
        Iterator<Map.Entry<String, String>> it = data.sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(accountId)) {
                it.remove();
            }
        }
    }

    private static Object logout(Req r) {
        data.sessions.remove(r.token);
        r.message = "已退出登录";
        return null;
    }

    private static Object logoff(Req r) {
        Account a = r.me();
        if (a.isMain()) {
            Shop s = r.shop();
            s.left = true;
            for (Account x : data.accounts.values()) {
                if (x.shopId.equals(s.id)) {
                    x.loggedOff = true;
                    dropSessions(x.id);
                }
            }
        } else {
            a.loggedOff = true;
            dropSessions(a.id);
        }
        r.message = "账号已注销，感谢您的使用";
        return null;
    }

    // ---------------------------------------------------------------- SMS and password

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static Object sendSms(Req r) {
        String phone = r.text("phone");
        if (!isPhone(phone)) {
            throw fail("请输入正确的手机号");
        }
        String scene = r.required("scene", "缺少验证码场景");
        Account a = data.accountByUser(phone);
        if (SCENE_RESET.equals(scene) && (a == null || a.loggedOff)) {
            throw fail("该手机号未注册");
        }
        if (SCENE_REGISTER.equals(scene) && a != null && !a.isMain()) {
            throw fail("该手机号已是员工账号，请直接登录");
        }
        if (SCENE_REGISTER.equals(scene) && a != null && a.isMain() && ("1".equals(a.status) || "0".equals(a.status))) {
            throw fail("该手机号已注册，请直接登录");
        }
        String code = String.format("%06d", Backend.RANDOM.nextInt(1000000));
        data.smsCodes.put(phone + "#" + scene, code);
        System.out.println("[backend] sms " + scene + " " + phone + ": " + code);
        r.message = "验证码已发送，请注意查收";
        return null;
    }

    private static void checkCode(String phone, String scene, String code) {
        String expected = data.smsCodes.get(phone + "#" + scene);
        if (code == null || code.isEmpty()) {
            throw fail("请输入验证码");
        }
        if (expected == null || !expected.equals(code)) {
            throw fail("验证码错误或已失效");
        }
    }

    private static Object checkSmsCode(Req r) {
        String phone = r.text("userName");
        if (!isPhone(phone)) {
            throw fail("手机号有误，请重新输入");
        }
        String scene = r.str("scene", SCENE_REGISTER);
        String code = r.text("smsCode");
        checkCode(phone, scene, code);
        Account a = data.accountByUser(phone);
        if (a == null) {
            r.message = "验证成功";
            return null;
        }
        if (!a.isMain() || "1".equals(a.status) || "0".equals(a.status)) {
            throw fail("该手机号已注册，请直接登录");
        }
        Registration reg = data.registrations.get(a.id);
        r.message = "验证成功";
        Map<String, Object> info = registrationJson(a, reg);
        info.put("smsCode", code);
        info.put("userName", phone);
        return info;
    }

    private static String checkPassword(Req r) {
        String p = r.text("password");
        String c = r.text("confirmPassword");
        if (p.length() < 6 || p.length() > 20) {
            throw fail("密码长度为6-20位");
        }
        if (!p.equals(c)) {
            throw fail("两次输入的密码不一致");
        }
        return p;
    }

    private static Object resetPwd(Req r) {
        String phone = r.text("userName");
        Account a = data.accountByUser(phone);
        if (a == null || a.loggedOff) {
            throw fail("该手机号未注册");
        }
        checkCode(phone, SCENE_RESET, r.text("smsCode"));
        String p = checkPassword(r);
        a.password = p;
        data.smsCodes.remove(phone + "#" + SCENE_RESET);
        dropSessions(a.id);
        r.message = "密码重置成功，请使用新密码登录";
        return null;
    }

    // ---------------------------------------------------------------- misc

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntSafe(x[i]) : 0;
            int q = i < y.length ? parseIntSafe(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object checkVersion(Req r) {
        String current = r.str("appVersion", "0");
        boolean need = compareVersion(current, data.releaseVersion) < 0;
        r.message = need ? "发现新版本" : "已是最新版本";
        String url = data.releaseUrl == null ? Backend.apk("niujia-" + data.releaseVersion + ".apk") : data.releaseUrl;
        return obj("appVersion", data.releaseVersion,
                "description", "1. 新增素材分类筛选\n2. 提现流程优化，支持选择提现账户\n3. 修复已知问题，提升稳定性",
                "isApk", url.endsWith(".apk"), "isForceUpdate", data.releaseForced, "isNeedUpdate", need, "os", r.str("os", "ANDROID"),
                "url", url);
    }

    private static Object statistics(Req r) {
        data.statistics.add(r.me().id + " " + r.str("appVersion", "") + " " + r.str("os", "") + " " + Data.ts(data.now));
        return null;
    }

    private static Object systemConfig(Req r) {
        return obj("serviceTelShop", Backend.SERVICE_TEL, "isShowGrayTheme", data.grayTheme);
    }

    private static Object articleInfo(Req r) {
        Article a = data.articles.get(r.text("id"));
        if (a == null) {
            throw fail("404", "文章不存在");
        }
        return obj("content", a.content, "contentType", a.contentType, "id", a.id, "image1", a.image1,
                "image2", a.image2, "sysType", a.sysType, "title", a.title);
    }

    private static Object checkConfirm(Req r) {
        String id = r.required("id", "缺少协议id");
        return data.agreed.contains(r.me().id + "#" + id);
    }

    private static Object confirmProtocol(Req r) {
        String id = r.required("id", "缺少协议id");
        if (!data.articles.containsKey(id)) {
            throw fail("404", "协议不存在");
        }
        data.agreed.add(r.me().id + "#" + id);
        r.message = "已同意";
        return null;
    }

    private static Map<String, Object> areaJson(Area a) {
        List<Object> children = new ArrayList<>();
        for (Area c : a.children) {
            children.add(areaJson(c));
        }
        return obj("childList", children, "code", a.code, "level", a.level, "name", a.name,
                "parentCode", a.parentCode, "sapCode", a.sapCode);
    }

    private static Object areaTree(Req r) {
        List<Object> out = new ArrayList<>();
        for (Area a : data.areas) {
            out.add(areaJson(a));
        }
        return out;
    }

    private static Object areaByParent(Req r) {
        String parent = r.text("parentCode");
        List<Area> list;
        if (parent.isEmpty() || "0".equals(parent)) {
            list = data.areas;
        } else {
            Area p = data.areaByCode.get(parent);
            list = p == null ? new ArrayList<>() : p.children;
        }
        List<Object> out = new ArrayList<>();
        for (Area a : list) {
            out.add(obj("code", a.code, "name", a.name));
        }
        return out;
    }

    // ---------------------------------------------------------------- registration

    static Map<String, Object> registrationJson(Account a, Registration reg) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (String k : REG_FIELDS) {
            m.put(k, reg == null ? "" : Backend.nz(reg.f.get(k)));
        }
        m.put("id", reg == null ? "" : reg.id);
        m.put("userName", a.userName);
        m.put("message", reg == null ? "" : reg.message);
        m.put("status", reg == null ? 1 : reg.status);
        return m;
    }

    private static Object registerInfo(Req r) {
        Account a = r.me();
        if (!a.isMain()) {
            throw fail("403", "员工账号没有注册信息");
        }
        Registration reg = data.registrations.get(a.id);
        if (reg == null) {
            reg = data.registrationFromShop(a, r.shop(), "0".equals(a.status) ? 0 : 1);
        }
        return registrationJson(a, reg);
    }

    private static Shop inviteShop(String code) {
        for (Shop s : data.shops.values()) {
            if (!s.left && code.equalsIgnoreCase(s.inviteCode)) {
                return s;
            }
        }
        return null;
    }

    private static Object registerShop(Req r) {
        String phone = r.text("userName");
        if (!isPhone(phone)) {
            throw fail("手机号有误，请重新输入");
        }
        Account existing = data.accountByUser(phone);
        boolean resubmit = false;
        if (existing != null) {
            if (!existing.isMain() || "1".equals(existing.status) || "0".equals(existing.status) || existing.loggedOff) {
                throw fail("该手机号已注册，请直接登录");
            }
            resubmit = true;
        }
        boolean loggedInAsOwner = existing != null && r.account != null && r.account.id.equals(existing.id);
        if (!loggedInAsOwner) {
            checkCode(phone, SCENE_REGISTER, r.text("smsCode"));
        }
        String pwd = checkPassword(r);
        String contacts = r.required("contacts", "请输入联系人姓名");
        String shopName = r.required("shopName", "请输入门店名称");
        if (r.text("areaCode1").isEmpty() || r.text("areaCode2").isEmpty()) {
            throw fail("请选择门店所在地区");
        }
        String address = r.text("address");
        if (address.length() <= 5) {
            throw fail("请输入完整详细地址");
        }
        String bankType = r.text("bankType");
        if (!"1".equals(bankType) && !"2".equals(bankType)) {
            throw fail("请选择结算账户类型");
        }
        r.required("bankAccountCode", "请输入银行卡号");
        r.required("bankName", "请输入开户银行");
        String invite = r.text("inviteCode");
        if (!invite.isEmpty() && inviteShop(invite) == null) {
            throw fail("邀请码不存在");
        }
        Account a;
        Shop s;
        Registration reg;
        if (resubmit) {
            a = existing;
            s = data.shops.get(a.shopId);
            reg = data.registrations.get(a.id);
            if (reg == null) {
                reg = data.registrationFromShop(a, s, 2);
            }
        } else {
            s = new Shop();
            s.id = String.valueOf(++data.shopSeq);
            s.createTime = Data.ts(data.now);
            s.contactPhone = phone;
            data.shops.put(s.id, s);
            a = data.newAccount(phone, pwd, "003", contacts, "2", s.id);
            a.createTime = Data.ts(data.now);
            s.mainAccountId = a.id;
            reg = new Registration();
            reg.id = "R" + a.id;
            reg.accountId = a.id;
            data.registrations.put(a.id, reg);
        }
        for (String k : REG_FIELDS) {
            String v = r.str(k);
            reg.f.put(k, v == null ? "" : v.trim());
        }
        reg.f.put("userName", phone);
        reg.status = 2;
        reg.message = "资料已提交，平台审核中，请耐心等待";
        a.password = pwd;
        a.realName = contacts;
        a.status = "2";
        s.shopName = shopName;
        s.contacts = contacts;
        s.address = address;
        s.areaCode1 = r.text("areaCode1");
        s.areaCode2 = r.text("areaCode2");
        s.areaCode3 = r.text("areaCode3");
        s.areaName1 = r.text("areaName1");
        s.areaName2 = r.text("areaName2");
        s.areaName3 = r.text("areaName3");
        s.shopHeaderImg = r.text("shopHeaderImg");
        s.shopInsideImg = r.text("shopInsideImg");
        s.shopLicenseImg = r.text("shopLicenseImg");
        s.shopLicenseName = r.text("shopLicenseName");
        s.shopLicenseNumber = r.text("shopLicenseNumber");
        s.legalPersonName = r.text("legalPersonName");
        s.idCardNumber = r.text("idCardNumber");
        s.idCardFrontImage = r.text("idCardFrontImage");
        s.idCardBackImage = r.text("idCardBackImage");
        s.personCardImage = r.text("personCardImage");
        s.bankType = bankType;
        replaceCardsFromForm(a.id, r);
        data.smsCodes.remove(phone + "#" + SCENE_REGISTER);
        r.message = "提交成功，请等待平台审核";
        return null;
    }

    /** The settlement account given in a register / activation form becomes the default bank card. */
    private static void replaceCardsFromForm(String accountId, Req r) {
        data.cards.removeIf(c -> c.accountId.equals(accountId));
        String type = r.text("bankType");
        Card c = data.newCard(accountId, type, r.text("bankName"), r.text("bankAccountName"), r.text("bankAccountCode"), true);
        if ("2".equals(type)) {
            c.idCardNumber = r.text("idCardNumberBank").isEmpty() ? r.text("idCardNumber") : r.text("idCardNumberBank");
            c.mobile = r.text("mobile");
            c.idCardFrontImage = r.text("idCardFrontImageBank");
            c.idCardBackImage = r.text("idCardBackImageBank");
            c.personCardImage = r.text("personCardImage");
            c.bankCardAuthFileUrl = r.text("authorizeFileUrl");
        } else {
            c.paymentBankNumber = r.text("paymentBankNumber");
        }
    }

    private static Object ocr(Req r) {
        String img = r.text("shopLicenseImg");
        if (img.isEmpty()) {
            throw fail("请先上传营业执照");
        }
        String phone = r.text("userName");
        TkStore t = data.tkStore(phone);
        if (t != null) {
            return obj("legalPersonName", t.contacts, "shopLicenseName", t.shopName, "shopLicenseNumber", t.businessLicenseNo);
        }
        Account a = data.accountByUser(phone);
        if (a != null && a.isMain()) {
            Registration reg = data.registrations.get(a.id);
            Shop s = data.shops.get(a.shopId);
            String name = reg != null && !Backend.nz(reg.f.get("shopLicenseName")).isEmpty() ? reg.f.get("shopLicenseName") : s.shopLicenseName;
            String no = reg != null && !Backend.nz(reg.f.get("shopLicenseNumber")).isEmpty() ? reg.f.get("shopLicenseNumber") : s.shopLicenseNumber;
            String person = reg != null && !Backend.nz(reg.f.get("legalPersonName")).isEmpty() ? reg.f.get("legalPersonName") : s.legalPersonName;
            return obj("legalPersonName", person, "shopLicenseName", name, "shopLicenseNumber", no);
        }
        throw fail("营业执照识别失败，请手动填写");
    }

    private static Object checkInviteCode(Req r) {
        String code = r.text("inviteCode");
        if (code.isEmpty()) {
            code = r.text("code");
        }
        if (code.isEmpty()) {
            throw fail("请输入邀请码");
        }
        if (inviteShop(code) == null) {
            throw fail("邀请码不存在");
        }
        r.message = "邀请码有效";
        return null;
    }

    // ---------------------------------------------------------------- activation of old-system stores

    private static boolean editable(TkStore t) {
        return "WAIT_ACTIVE".equals(t.status) || "SECOND_AUDIT_PASS".equals(t.status) || "RESUBMIT_AUDIT_WAIT".equals(t.status);
    }

    private static Object activationInfo(Req r) {
        String phone = r.required("phone", "请输入需激活门店的手机号");
        TkStore t = data.tkStore(phone);
        if (t == null) {
            throw fail("未查询到该手机号对应的门店，请核对后重新输入");
        }
        if (!t.activatedAccountId.isEmpty()) {
            throw fail("该门店已激活，请直接使用手机号登录");
        }
        return obj("address", t.address, "businessLicenseNo", t.businessLicenseNo, "contacts", t.contacts, "id", t.id,
                "phone", t.phone, "registerAuditStatus", t.status, "registerAuditStatusDesc", t.statusDesc,
                "registryNo", t.registryNo, "areaCode1", t.areaCode1, "areaCode2", t.areaCode2, "areaCode3", t.areaCode3,
                "areaName1", t.areaName1, "areaName2", t.areaName2, "areaName3", t.areaName3, "shopName", t.shopName);
    }

    private static TkStore activatable(Req r) {
        String phone = r.text("userName");
        TkStore t = data.tkStore(phone);
        if (t == null) {
            throw fail("未查询到该手机号对应的门店");
        }
        if (!t.activatedAccountId.isEmpty()) {
            throw fail("该门店已激活，请直接使用手机号登录");
        }
        if (!editable(t)) {
            throw fail("当前状态不可操作：" + t.statusDesc);
        }
        return t;
    }

    private static Object activate(Req r) {
        TkStore t = activatable(r);
        if (data.accountByUser(t.phone) != null) {
            throw fail("该手机号已注册，请直接登录");
        }
        String pwd = checkPassword(r);
        r.required("shopHeaderImg", "请上传门头照片");
        r.required("shopLicenseImg", "请上传营业执照");
        r.required("legalPersonName", "请输入法人姓名");
        r.required("idCardNumber", "请输入法人身份证号");
        String bankType = r.text("bankType");
        if (!"1".equals(bankType) && !"2".equals(bankType)) {
            throw fail("请选择结算账户类型");
        }
        r.required("bankAccountCode", "请输入银行卡号");
        r.required("bankName", "请输入开户银行");
        Shop s = new Shop();
        s.id = String.valueOf(++data.shopSeq);
        s.shopName = r.text("shopName").isEmpty() ? t.shopName : r.text("shopName");
        s.address = r.text("address").isEmpty() ? t.address : r.text("address");
        s.areaCode1 = r.str("areaCode1", t.areaCode1);
        s.areaCode2 = r.str("areaCode2", t.areaCode2);
        s.areaCode3 = r.str("areaCode3", t.areaCode3);
        s.areaName1 = r.str("areaName1", t.areaName1);
        s.areaName2 = r.str("areaName2", t.areaName2);
        s.areaName3 = r.str("areaName3", t.areaName3);
        s.isOldSystem = true;
        s.contacts = r.text("contacts").isEmpty() ? t.contacts : r.text("contacts");
        s.contactPhone = t.phone;
        s.shopHeaderImg = r.text("shopHeaderImg");
        s.shopInsideImg = r.text("shopInsideImg");
        s.shopLicenseImg = r.text("shopLicenseImg");
        s.shopLicenseName = r.text("shopLicenseName");
        s.shopLicenseNumber = r.text("shopLicenseNumber").isEmpty() ? t.businessLicenseNo : r.text("shopLicenseNumber");
        s.legalPersonName = r.text("legalPersonName");
        s.idCardNumber = r.text("idCardNumber");
        s.idCardFrontImage = r.text("idCardFrontImage");
        s.idCardBackImage = r.text("idCardBackImage");
        s.bankType = bankType;
        s.shopLogo = s.shopHeaderImg;
        s.createTime = Data.ts(data.now);
        data.shops.put(s.id, s);
        Account a = data.newAccount(t.phone, pwd, "003", s.contacts, "1", s.id);
        a.createTime = Data.ts(data.now);
        s.mainAccountId = a.id;
        replaceCardsFromForm(a.id, r);
        Registration reg = data.registrationFromShop(a, s, 1);
        reg.f.put("inviteCode", "");
        t.status = "SECOND_AUDIT_PASS";
        t.statusDesc = "已激活";
        t.activatedAccountId = a.id;
        for (String k : REG_FIELDS) {
            t.submitted.put(k, r.text(k));
        }
        r.message = "激活成功，请使用手机号和密码登录";
        return null;
    }

    private static Object refuseActivation(Req r) {
        TkStore t = activatable(r);
        String reason = r.required("reason", "请填写拒绝激活理由");
        if (reason.length() > 50) {
            throw fail("拒绝理由不能超过50个字");
        }
        t.status = "REFUSE_ACTIVE";
        t.refuseReason = reason;
        t.statusDesc = "已拒绝激活：" + reason;
        r.message = "已提交拒绝激活";
        return null;
    }

    // ---------------------------------------------------------------- store

    static String bankTypeName(String t) {
        return "1".equals(t) ? "对公账户" : "2".equals(t) ? "对私账户" : "";
    }

    private static Object storeInfo(Req r) {
        Account a = r.me();
        Shop s = r.shop();
        Account main = data.accounts.get(s.mainAccountId);
        Card c = data.defaultCard(main.id);
        String bankType = c == null ? s.bankType : c.bankType;
        return obj("address", s.fullAddress(), "bankType", bankType, "bankTypeName", bankTypeName(bankType),
                "id", s.id,
                "registerInfo", obj("contacts", s.contacts, "idCardBackImage", s.idCardBackImage,
                        "idCardFrontImage", s.idCardFrontImage, "idCardNumber", s.idCardNumber,
                        "personCardImage", s.personCardImage, "shopHeaderImg", s.shopHeaderImg,
                        "shopInsideImg", s.shopInsideImg, "shopLicenseImg", s.shopLicenseImg, "userName", main.userName),
                "service", Backend.SERVICE_TEL, "shopLogo", s.shopLogo, "userName", main.userName,
                "isOldSystem", s.isOldSystem, "shopType", s.shopType, "shopName", s.shopName,
                "employeeId", a.isMain() ? "" : a.id, "employeeName", a.isMain() ? "" : a.realName);
    }

    private static Object updateLogo(Req r) {
        r.mainAccount();
        String logo = r.required("shopLogo", "请上传门店头像");
        if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
            throw fail("头像地址无效");
        }
        r.shop().shopLogo = logo;
        r.message = "门店头像已更新";
        return null;
    }

    // ---------------------------------------------------------------- staff

    static List<Account> staffOf(String shopId) {
        List<Account> out = new ArrayList<>();
        for (Account a : data.accounts.values()) {
            if (a.shopId.equals(shopId) && !a.isMain() && !a.loggedOff) {
                out.add(a);
            }
        }
        out.sort((x, y) -> {
            int c = y.staffStatus.compareTo(x.staffStatus);
            return c != 0 ? c : x.id.compareTo(y.id);
        });
        return out;
    }

    private static Account staff(Req r) {
        Account main = r.mainAccount();
        String id = r.required("id", "缺少员工id");
        Account a = data.accounts.get(id);
        if (a == null || a.isMain() || !a.shopId.equals(main.shopId) || a.loggedOff) {
            throw fail("404", "员工不存在");
        }
        return a;
    }

    private static Map<String, Object> staffJson(Account a, boolean intStatus) {
        return obj("id", a.id, "phone", a.userName, "pwdPlain", a.password, "realName", a.realName, "shopId", a.shopId,
                "status", intStatus ? (Object) Integer.parseInt(a.staffStatus) : a.staffStatus);
    }

    private static Object staffList(Req r) {
        Account main = r.mainAccount();
        List<Object> rows = new ArrayList<>();
        for (Account a : staffOf(main.shopId)) {
            rows.add(staffJson(a, false));
        }
        return Backend.page(r, rows);
    }

    private static Object staffInfo(Req r) {
        return staffJson(staff(r), true);
    }

    private static Object staffSave(Req r) {
        Account main = r.mainAccount();
        String name = r.required("realName", "请输入员工姓名");
        String phone = r.text("phone");
        if (!isPhone(phone)) {
            throw fail("请输入正确的手机号");
        }
        Integer status = r.integer("status");
        if (status == null || (status != 0 && status != 1)) {
            throw fail("请选择在职或者离职");
        }
        String pwd = r.text("pwd");
        Account other = data.accountByUser(phone);
        if (!r.has("id")) {
            if (other != null) {
                throw fail("该手机号已被使用");
            }
            if (pwd.length() < 6 || pwd.length() > 20) {
                throw fail("登录密码长度为6-20位");
            }
            Account a = data.newAccount(phone, pwd, "004", name, "1", main.shopId);
            a.createTime = Data.ts(data.now);
            a.staffStatus = String.valueOf(status);
            r.message = "员工添加成功";
            return null;
        }
        Account a = staff(r);
        if (other != null && other != a) {
            throw fail("该手机号已被使用");
        }
        if ("0".equals(a.staffStatus) && status == 1) {
            throw fail("员工已离职，账号不能恢复");
        }
        if (!pwd.isEmpty()) {
            if (pwd.length() < 6 || pwd.length() > 20) {
                throw fail("登录密码长度为6-20位");
            }
            if (!pwd.equals(a.password)) {
                a.password = pwd;
                dropSessions(a.id);
            }
        }
        a.realName = name;
        a.userName = phone;
        if (status == 0 && "1".equals(a.staffStatus)) {
            a.staffStatus = "0";
            dropSessions(a.id);
            for (Data.Member m : data.members) {
                if (a.id.equals(m.employeeId)) {
                    m.employeeId = "";
                }
            }
        }
        r.message = "保存成功";
        return null;
    }

    private static final String PWD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

    private static Object staffReset(Req r) {
        Account a = staff(r);
        if ("0".equals(a.staffStatus)) {
            throw fail("员工已离职，不能重置密码");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(PWD_CHARS.charAt(Backend.RANDOM.nextInt(PWD_CHARS.length())));
        }
        a.password = sb.toString();
        dropSessions(a.id);
        r.message = "密码已重置";
        return staffJson(a, false);
    }
}
