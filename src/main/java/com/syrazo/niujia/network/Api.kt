package com.syrazo.niujia.network

/**
 * 接口命令字
 */
enum class Api {
    Test,
    UploadFile, //上传文件

    CheckVersion,   //检查版本
    WxGoodsQR,  //微信商品二维码
    WxStoreQR,  //微信门店二维码
    ArticleMaterialInfo, //分销素材-> H5文章图片列表
    ArticleInfo, //获取文章详情
    ArticleMsgInfo,
    SystemConfig,   //系统配置
    Statistics, //统计信息
    ConfirmNotice,
    CheckAgreeProtocol, //校验是否同意协议
    ConfirmAgreeProtocol,   //同意协议
    Login,  //登录
    Logout, //退出登录
    Logoff, //注销账号
    Area,// 地区
    AreaAll,
    ResetPwd, //重置密码
    Register, //注册
    RegisterInfo, //获取注册引导图标信息
    RegisterOCR,    //注册OCR
    SendSms,    //发送短信
    CheckAuthCode, //校验短信验证码
    CheckRegisterCode, //校验短信验证码
    ActivationPhone, //旧系统换绑手机号
    ActivationSubmit, //资料激活|填写营业信息|确认认证
    ActivationReject, //营业资料认证是否已驳回

    StoreInfo, //获取门店详情
    StoreSales,
    UpdateLogo,

    EmployeeList,       //我的下级合伙人列表
    EmployeeInfo,       //查看分销合伙人信息

    StaffList,   //员工列表
    StaffInfo,   //员工详情
    StaffEdit,   //添加员工|编辑员工
    StaffReset,   //重置密码|重置手机短信
    StaffSales,   //员工业绩统计

    AccountList,   //银行卡/支付宝账户列表
    AccountInfo,   //银行卡/支付宝账户详情
    AccountEdit,   //银行卡/支付宝添加编辑
    AccountDel,    //银行卡/支付宝员工删除

    EarningsInfo, //收益详情

    WithdrawSubmit, //提现申请
    WithdrawOrder, //提现中订单列表
    WithdrawOrderInfo, //提现中订单详情
    /**
     * Sits beside WithdrawOrderInfo because in-progress and history withdrawals have separate
     * detail calls.
     */
    WithdrawOrderInfo2, //提现记录订单详情
    WithdrawHistory, //提现记录列表

    WithPreview, //提现申请-预览
    SalesInfo, //分销详情->分销统计
    SalesOrder, //分销->订单列表

    GoodsLabel, // 商品标签
    GoodsList,  // 我的商品列表
    GoodsInfo, // 商品详情
    GoodsCouponActive,  //优惠券开启/关闭

    GoodsCommentList,

    OrderStatusCount, //我的订单->各状态订单统计
    OrderList,  //订单列表
    OrderInfo,  //订单列表->订单详情
    Logistics,  //订单物流追踪
    AfterList,  //售后服务列表
    AfterInfo,   //售后服务详情

    Home, //首页统计信息
    MaterialList,
    MaterialCategory,

    OldAfterOrderList,  //分销管理->售后订单列表
    OldOrderList,  //分销管理->订单列表
    OldOrderDetail,  //分销管理->订单->详情
    OldMoneyManager, //分销管理->收款管理
    OldMoneyOrder, //分销管理->待收款管理->收款弹窗
    OldMoneyHistory, //分销管理->历史收款
    /**
     * The trailing semicolon ends the constant list, so members can be added after it without
     * editing the last entry.
     */
    OldWithdrawSubmit, //分销管理->申请提现
    ;
}
