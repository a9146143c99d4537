/*
 * Declares the Retrofit endpoints the app calls on its backend, each a POST to a path resolved
 * against the base URL set when the Retrofit instance is built. Every method except uploadFile
 * takes one String named route as the raw request body and sends it with JSON Content-Type and
 * Accept headers, so callers must pass JSON text that is already built; uploadFile sends a single
 * multipart part instead. Each call returns an RxJava 1 Observable of JSONResult typed by what the
 * endpoint yields: one entity, a bare List of entities, Boolean for checkConfirm, or Void where
 * only the wrapper's outcome matters. With Retrofit's Rx adapter nothing is sent until the
 * Observable is subscribed. The old-prefixed methods at the end all use
 * njyx-misc/fore/order/oldsys paths and decode into types from the entity.old package.
 */
package com.syrazo.niujia.network

import com.syrazo.niujia.entity.AccountInfoEntity
import com.syrazo.niujia.entity.AccountListEntity
import com.syrazo.niujia.entity.ActivationEntity
import com.syrazo.niujia.entity.AfterInfoEntity
import com.syrazo.niujia.entity.AfterListEntity
import com.syrazo.niujia.entity.AreaAllEntity
import com.syrazo.niujia.entity.AreaEntity
import com.syrazo.niujia.entity.ArticleEntity
import com.syrazo.niujia.entity.ArticleMaterialEntity
import com.syrazo.niujia.entity.ArticleMsgEntity
import com.syrazo.niujia.entity.EarningsInfoEntity
import com.syrazo.niujia.entity.EmployeeInfoEntity
import com.syrazo.niujia.entity.EmployeeListEntity
import com.syrazo.niujia.entity.GoodsCommentListEntity
import com.syrazo.niujia.entity.GoodsCouponActiveEntity
import com.syrazo.niujia.entity.GoodsInfoEntity
import com.syrazo.niujia.entity.GoodsLabelEntity
import com.syrazo.niujia.entity.GoodsListEntity
import com.syrazo.niujia.entity.HomeEntity
import com.syrazo.niujia.entity.LoginEntity
import com.syrazo.niujia.entity.LogisticsEntity
import com.syrazo.niujia.entity.MaterialCategoryEntity
import com.syrazo.niujia.entity.MaterialListEntity
import com.syrazo.niujia.entity.OCREntity
import com.syrazo.niujia.entity.OrderInfoEntity
import com.syrazo.niujia.entity.OrderListEntity
import com.syrazo.niujia.entity.OrderStatusCountEntity
import com.syrazo.niujia.entity.RegisterInfoEntity
import com.syrazo.niujia.entity.SalesInfoEntity
import com.syrazo.niujia.entity.SalesOrderEntity
import com.syrazo.niujia.entity.StaffInfoEntity
import com.syrazo.niujia.entity.StaffListEntity
import com.syrazo.niujia.entity.StaffResetEntity
import com.syrazo.niujia.entity.StaffSalesEntity
import com.syrazo.niujia.entity.StoreInfoEntity
import com.syrazo.niujia.entity.StoreSalesEntity
import com.syrazo.niujia.entity.SystemConfigEntity
import com.syrazo.niujia.entity.UploadEntity
import com.syrazo.niujia.entity.VersionEntity
import com.syrazo.niujia.entity.WithdrawHistoryEntity
import com.syrazo.niujia.entity.WithdrawOrderEntity
import com.syrazo.niujia.entity.WithdrawOrderInfoEntity
import com.syrazo.niujia.entity.WithdrawPreviewEntity
import com.syrazo.niujia.entity.WxGoodsEntity
import com.syrazo.niujia.entity.WxStoreEntity
import com.syrazo.niujia.entity.old.OldAfterOrderListEntity
import com.syrazo.niujia.entity.old.OldEarningsInfoEntity
import com.syrazo.niujia.entity.old.OldMoneyHistoryEntity
import com.syrazo.niujia.entity.old.OldMoneyOrderEntity
import com.syrazo.niujia.entity.old.OldOrderDetailEntity
import com.syrazo.niujia.entity.old.OldOrderListEntity

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

/**
 * Every path other than test's begins with one of six prefixes (njyx-user, njyx-misc, njyx-goods,
 * njyx-order, njyx-activity, njyx-system3rd); methods are not ordered by prefix, so search by path
 * rather than by position when looking for an endpoint.
 */
interface ApiService {
    /**
     * 测试
     */
    @POST("")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun test(@Body route: String): Observable<JSONResult<Void>>

    /**
     * 发送短信验证码
     */
    @POST("njyx-user/account/sendSmsCode")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun sendSms(@Body route: String): Observable<JSONResult<Void>>

    /**
     * 登录
     */
    @POST("njyx-user/account/loginShop")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun login(@Body route: String): Observable<JSONResult<LoginEntity>>

    /**
     * Posts to njyx-user/account/logout with a Void payload; logoff below posts to
     * njyx-user/fore/shop/leave_from_platform instead, so the two are separate server calls
     * despite their similar names.
     */
    @POST("njyx-user/account/logout")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun logout(@Body route: String): Observable<JSONResult<Void>>

    /**
     * Shares the njyx-user/fore/shop prefix with the register, activation and store-info calls
     * rather than the account prefix used by login and logout, and expects no typed payload back.
     */
    @POST("njyx-user/fore/shop/leave_from_platform")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun logoff(@Body route: String): Observable<JSONResult<Void>>

    /**
     * Uses the same njyx-user/account prefix as sendSms and login; with a Void payload a caller
     * learns the outcome only from the JSONResult wrapper or from the Observable's error signal.
     */
    @POST("njyx-user/account/phoneSmsResetPwdForApp")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun resetPwd(@Body route: String): Observable<JSONResult<Void>>

    /**
     * Decodes the aggregation endpoint's whole reply as one HomeEntity rather than a list, so
     * every part of that reply arrives together in a single emission.
     */
    @POST("njyx-misc/fore/home/aggregation")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun home(@Body route: String): Observable<JSONResult<HomeEntity>>

    /**
     * Decodes a flat List<AreaEntity> with no wrapper entity; areaAll further down uses the area
     * tree path and decodes List<AreaAllEntity>, so the two are not interchangeable when reading
     * the result.
     */
    @POST("njyx-misc/area/getAreaByPCode")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun area(@Body route: String): Observable<JSONResult<List<AreaEntity>>>

    /**
     * The interface adds no query or path parameters to any call, so any filter, keyword or page
     * choice for this SKU list must go inside the JSON body; the reply is one GoodsListEntity.
     */
    @POST("njyx-goods/sku/getAppSkuList")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun goodsList(@Body route: String): Observable<JSONResult<GoodsListEntity>>

    /**
     * Reads a single GoodsInfoEntity from shopGoodsDetail; coupon packages for the same detail
     * come from goodsCouponActive under njyx-activity, so a view needing both makes two separate
     * requests.
     */
    @POST("njyx-goods/sku/shopGoodsDetail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun goodsInfo(@Body route: String): Observable<JSONResult<GoodsInfoEntity>>

    /**
     * Reviews come from njyx-goods/reviews rather than the sku paths used by goodsList and
     * goodsInfo, and decode into GoodsCommentListEntity.
     */
    @POST("njyx-goods/reviews/pageForGoodsDetail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun goodsCommentList(@Body route: String): Observable<JSONResult<GoodsCommentListEntity>>

    /**
     * The only retailGoods path here; the reply is one GoodsLabelEntity rather than a bare List,
     * unlike area or materialCategory.
     */
    @POST("njyx-goods/retailGoods/getSpuLabelList")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun goodsLabel(@Body route: String): Observable<JSONResult<GoodsLabelEntity>>

    /**
     * This list and afterInfo below use the memberOrderRefund path, separate from the memberOrder
     * path of orderInfo, orderList and logistics; the list decodes to AfterListEntity.
     */
    @POST("njyx-order/order/memberOrderRefund/appPageList")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun afterList(@Body route: String): Observable<JSONResult<AfterListEntity>>

    /**
     * Decodes one refund record as AfterInfoEntity; which record is meant can only be carried in
     * the JSON body, since the request has no other argument.
     */
    @POST("njyx-order/order/memberOrderRefund/info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun afterInfo(@Body route: String): Observable<JSONResult<AfterInfoEntity>>

    /**
     * orderInfo, logistics and orderList share the njyx-order/memberOrder prefix; this call
     * returns one OrderInfoEntity, and the trace for the same order needs the separate logistics
     * call.
     */
    @POST("njyx-order/memberOrder/orderInfo")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun orderInfo(@Body route: String): Observable<JSONResult<OrderInfoEntity>>

    //物流
    @POST("njyx-order/memberOrder/logistics_trace_info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun logistics(@Body route: String): Observable<JSONResult<LogisticsEntity>>

    /**
     * Pages orders through orderPage; the per-status counts come from orderStatusCount under
     * memberDataOrder, which decodes a bare List<OrderStatusCountEntity>, so counts and list
     * contents are two requests.
     */
    @POST("njyx-order/memberOrder/orderPage")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun orderList(@Body route: String): Observable<JSONResult<OrderListEntity>>

    //获取用户的注册信息
    @POST("njyx-user/fore/shop/register_info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun registerInfo(@Body route: String): Observable<JSONResult<RegisterInfoEntity>>

    //商户自注册
    @POST("njyx-user/fore/shop/register")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun register(@Body route: String): Observable<JSONResult<Void>>

    //激活店铺
    @POST("njyx-user/fore/shop/toActive")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun toActive(@Body route: String): Observable<JSONResult<Void>>

    //拒绝激活
    @POST("njyx-user/fore/shop/refuseToActive")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun refuseToActive(@Body route: String): Observable<JSONResult<Void>>

    //商户店铺信息
    @POST("njyx-user/fore/shop/info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun storeInfo(@Body route: String): Observable<JSONResult<StoreInfoEntity>>

    //更新商户logo
    @POST("njyx-user/fore/shop/logo_update")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun updateLogo(@Body route: String): Observable<JSONResult<Void>>

    //文件上传
    @Multipart
    @POST("njyx-system3rd/file/fileUpload")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<JSONResult<UploadEntity>>

    //获取用户OCR识别信息
    @POST("njyx-user/fore/shop/licenseOcrIdentify")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun ocr(@Body route: String): Observable<JSONResult<OCREntity>>

    /**
     * Share data for a goods item comes from njyx-goods/sku/getAppGoodsShareInfo and decodes into
     * WxGoodsEntity.
     */
    @POST("njyx-goods/sku/getAppGoodsShareInfo")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun wxGoodsQRCode(@Body route: String): Observable<JSONResult<WxGoodsEntity>>

    /**
     * Store share data decodes into WxStoreEntity; its path njyx-user/shop/getShopShareInfo lacks
     * the fore segment that the other njyx-user shop paths here carry, so it does not group with
     * them by prefix.
     */
    @POST("njyx-user/shop/getShopShareInfo")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun wxStoreQRCode(@Body route: String): Observable<JSONResult<WxStoreEntity>>

    /**
     * The only njyx-activity call, under memberApplet, reading the coupon packages made for a
     * goods detail as one GoodsCouponActiveEntity.
     */
    @POST("njyx-activity/memberApplet/getAppCouponPackageForGoodsDetail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun goodsCouponActive(@Body route: String): Observable<JSONResult<GoodsCouponActiveEntity>>

    //订单状态数量统计
    @POST("njyx-order/memberDataOrder/appOrderCountStat")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun orderStatusCount(@Body route: String): Observable<JSONResult<List<OrderStatusCountEntity>>>

    //获取系统配置
    @POST("njyx-misc/systemConfig/getSystemConfig")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun systemConfig(@Body route: String): Observable<JSONResult<SystemConfigEntity>>

    //验证码验证
    @POST("njyx-user/fore/shop/checkSmsCode")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun checkAuthCode(@Body route: String): Observable<JSONResult<RegisterInfoEntity>>

    /**
     * Returns the whole area tree as List<AreaAllEntity> in one request, still wrapped in
     * JSONResult, in contrast to area above, which yields List<AreaEntity>.
     */
    @POST("njyx-misc/area/tree")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun areaAll(@Body route: String): Observable<JSONResult<List<AreaAllEntity>>>

    /**
     * Reads aggregated sales statistics from memberDataOrder, while salesOrder below pages paid
     * orders from memberOrder; the two use different path groups and result types.
     */
    @POST("njyx-order/memberDataOrder/saleDataStatisticsPlus")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun salesInfo(@Body route: String): Observable<JSONResult<SalesInfoEntity>>

    /**
     * Pages only paid orders through paidOrderPages into SalesOrderEntity, distinct from
     * orderList, which uses orderPage and OrderListEntity.
     */
    @POST("njyx-order/memberOrder/paidOrderPages")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun salesOrder(@Body route: String): Observable<JSONResult<SalesOrderEntity>>

    /**
     * Reads the newest-version detail as VersionEntity; statistics further down posts to the same
     * appVersion group but returns Void, so only this call yields version data.
     */
    @POST("njyx-misc/misc/appVersion/newest/detail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun checkVersion(@Body route: String): Observable<JSONResult<VersionEntity>>

    //员工列表
    @POST("njyx-user/fore/member/page_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun employeeList(@Body route: String): Observable<JSONResult<EmployeeListEntity>>

    //员工信息
    @POST("njyx-user/fore/member/info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun employeeInfo(@Body route: String): Observable<JSONResult<EmployeeInfoEntity>>

    //获取下级统计数据列表
    @POST("njyx-user/fore/employee/sale_statistics")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun staffSales(@Body route: String): Observable<JSONResult<List<StaffSalesEntity>>>

    //获取下级信息
    @POST("njyx-user/fore/employee/info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun staffInfo(@Body route: String): Observable<JSONResult<StaffInfoEntity>>

    //重置下级密码
    @POST("njyx-user/fore/employee/reset_pwd")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun staffReset(@Body route: String): Observable<JSONResult<StaffResetEntity>>

    //检测邀请码是否存在
    @POST("njyx-user/fore/shop/invite_code_check")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun checkRegisterCode(@Body route: String): Observable<JSONResult<Void>>

    //获取下级列表
    @POST("njyx-user/fore/employee/page_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun staffList(@Body route: String): Observable<JSONResult<StaffListEntity>>

    //添加下级
    @POST("njyx-user/fore/employee/save")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun staffEdit(@Body route: String): Observable<JSONResult<Void>>

    //获取商户门店统计数据
    @POST("njyx-user/fore/shop/dataStatisticsPlus")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun storeSales(@Body route: String): Observable<JSONResult<StoreSalesEntity>>

    //获取协议内容详情
    @POST("njyx-misc/agreement/getInfo")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun articleInfo(@Body route: String): Observable<JSONResult<ArticleEntity>>

    //获取消息公告内容详情
    @POST("njyx-misc/sysMessage/getInfo")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun articleMsgInfo(@Body route: String): Observable<JSONResult<ArticleMsgEntity>>

    //获取营销广告内容详情
    @POST("njyx-misc/materialAdvert/getInfo")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun articleMaterialInfo(@Body route: String): Observable<JSONResult<ArticleMaterialEntity>>

    //收益信息
    @POST("njyx-user/fore/account/income_detail")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun earningsInfo(@Body route: String): Observable<JSONResult<EarningsInfoEntity>>


    //提现申请预览
    @POST("njyx-user/fore/account/apply_preview")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun withPreview(@Body route: String): Observable<JSONResult<WithdrawPreviewEntity>>

    //提现申请
    @POST("njyx-user/fore/account/apply")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun withdraw(@Body route: String): Observable<JSONResult<Void>>

    //提现历史记录
    @POST("njyx-user/fore/account/apply_pages")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun withdrawHistory(@Body route: String): Observable<JSONResult<WithdrawHistoryEntity>>

    //收益订单列表
    @POST("njyx-user/fore/account/earning_order_pages")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun withdrawOrder(@Body route: String): Observable<JSONResult<WithdrawOrderEntity>>

    //获取提现申请订单列表
    @POST("njyx-user/fore/account/apply_preview_orders")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun withdrawOrderInfo(@Body route: String): Observable<JSONResult<WithdrawOrderInfoEntity>>

    //获取提现历史记录订单列表
    @POST("njyx-user/fore/account/apply_orders")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun withdrawOrderInfo2(@Body route: String): Observable<JSONResult<WithdrawOrderInfoEntity>>

    //查询隐私协议是否已确认
    @POST("njyx-misc/protocol_confirmation/check_confirm")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun checkConfirm(@Body route: String): Observable<JSONResult<Boolean>>

    //隐私协议计入确认状态
    @POST("njyx-misc/protocol_confirmation/confirm_protocol_confirmation")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun confirmProtocolConfirmation(@Body route: String): Observable<JSONResult<Void>>

    //确认公告已查看
    @POST("njyx-misc/advertNoticeConfirm/confirmNotice")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun confirmNotice(@Body route: String): Observable<JSONResult<Void>>

    //应用程序的统计分析信息
    @POST("njyx-misc/misc/appVersion/app_version_statistics")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun statistics(@Body route: String): Observable<JSONResult<Void>>

    //添加收款账户信息
    @POST("njyx-user/fore/account/bank_card_save")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun accountEdit(@Body route: String): Observable<JSONResult<Void>>

    //删除收款账户信息
    @POST("njyx-user/fore/account/bank_card_delete")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun accountDel(@Body route: String): Observable<JSONResult<Void>>

    //获取收款信息列表
    @POST("njyx-user/fore/account/bank_card_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun accountList(@Body route: String): Observable<JSONResult<List<AccountListEntity>>>

    //获取收款账户详情
    @POST("njyx-user/fore/account/bank_card_info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun accountInfo(@Body route: String): Observable<JSONResult<AccountInfoEntity>>


    //获取店铺激活信息
    @POST("njyx-user/fore/shop/getShopInfoTK")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun getShopInfoTK(@Body route: String): Observable<JSONResult<ActivationEntity>>


    //获取素材分类
    @POST("njyx-misc/articleCategory/getMaterialCategoryList")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun materialCategory(@Body route: String): Observable<JSONResult<List<MaterialCategoryEntity>>>

    /**
     * Material articles are listed under njyx-misc/article while their categories come from
     * materialCategory as a bare List; any category filter goes in this call's JSON body.
     */
    @POST("njyx-misc/article/getMaterialArticleList")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun materialList(@Body route: String): Observable<JSONResult<MaterialListEntity>>


    //获取用户老部门报单列表
    @POST("njyx-misc/fore/order/oldsys/order_page_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun oldOrderList(@Body route: String): Observable<JSONResult<OldOrderListEntity>>

    //获取老部门售后订单列表
    @POST("njyx-misc/fore/order/oldsys/return_page_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun oldAfterOrderList(@Body route: String): Observable<JSONResult<OldAfterOrderListEntity>>

    //获取老部门报单详情
    @POST("njyx-misc/fore/order/oldsys/order_info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun oldOrderDetail(@Body route: String): Observable<JSONResult<OldOrderDetailEntity>>

    //获取用户老部门账户信息
    @POST("njyx-misc/fore/order/oldsys/account_info")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun oldMoneyManager(@Body route: String): Observable<JSONResult<OldEarningsInfoEntity>>

    //老部门提现信息列表
    @POST("njyx-misc/fore/order/oldsys/withdraw_page_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun oldMoneyHistory(@Body route: String): Observable<JSONResult<OldMoneyHistoryEntity>>

    //获取老部门收益订单列表
    @POST("njyx-misc/fore/order/oldsys/earning_page_list")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun oldMoneyOrder(@Body route: String): Observable<JSONResult<OldMoneyOrderEntity>>

    //老部门发起提现申请
    @POST("njyx-misc/fore/order/oldsys/withdraw_apply")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun oldWithdrawSubmit(@Body route: String): Observable<JSONResult<Void>>
}
