/*
 * Turns each Api constant into one call on a shared Retrofit ApiService and feeds it a JSON body
 * built from the caller's arguments. getHttpParams first merges the arguments into a map with
 * toMap. For some endpoints it then adds fixed fields (app version and OS, an SMS system type, or
 * paging fields), and it serialises the map with toRequestBody. File upload sends a multipart part
 * instead. The Test constant never reaches the network: __requestProtocol answers it locally with
 * a canned successful result after one second. __onError reacts to a 401 result code by ending the
 * login session when a user is logged in.
 */
package com.syrazo.niujia.network;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.syrazo.niujia.BuildConfig;
import com.syrazo.niujia.entity.TestEntity;
import com.syrazo.niujia.manager.UserInfoManager;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.utils._Arrays;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * T is the result data type the caller expects. It is never checked against the chosen endpoint,
 * because every service call is cast to a raw Observable.
 */
public class LoadData<T> extends BaseRetrofitLoadData<Api, T> {

    /**
     * Created once when the class is loaded and shared by every LoadData instance.
     */
    static ApiService apiService = Retrofits.Companion.createApi(ApiService.class);

    public LoadData(Api what) {
        super(what);
    }

    public LoadData(Api what, Activity activity) {
        super(what, activity);
    }

    public LoadData(Api what, Fragment fragment) {
        super(what, fragment);
    }

    @Override
    protected Observable<IHttpResult<T>> getHttpParams(Api api, Object[] args) throws Exception {

        // Built for every case, so a fixed field put afterwards replaces any caller value stored
        // under the same key.
        Map<String, Object> paramMap = toMap(args);

        // A constant with no case here falls through to return null, and the base
        // __requestProtocol reports that as an error.
        switch (api) {

            case CheckVersion:
                // Sends the BuildConfig version name, e.g. "appVersion":"3.1.14" with
                // "os":"ANDROID", replacing any caller-supplied values for those two keys.
                paramMap.put("appVersion", BuildConfig.VERSION_NAME);
                paramMap.put("os", "ANDROID");
                return (Observable) apiService.checkVersion(toRequestBody(paramMap));

            case WxGoodsQR:
                return (Observable) apiService.wxGoodsQRCode(toRequestBody(paramMap));
            case WxStoreQR:
                return (Observable) apiService.wxStoreQRCode(toRequestBody(paramMap));
            case ArticleMaterialInfo:
                return (Observable) apiService.articleMaterialInfo(toRequestBody(paramMap));
            case ArticleInfo:
                return (Observable) apiService.articleInfo(toRequestBody(paramMap));
            case ArticleMsgInfo:
                return (Observable) apiService.articleMsgInfo(toRequestBody(paramMap));
            case SystemConfig:
                return (Observable) apiService.systemConfig(toRequestBody(paramMap));
            case Statistics:
                // Statistics adds the same two fields as CheckVersion.
                paramMap.put("appVersion", BuildConfig.VERSION_NAME);
                paramMap.put("os", "ANDROID");
                return (Observable) apiService.statistics(toRequestBody(paramMap));
            case ConfirmNotice:
                return (Observable) apiService.confirmNotice(toRequestBody(paramMap));
            case MaterialCategory:
                return (Observable) apiService.materialCategory(toRequestBody(paramMap));
            case CheckAgreeProtocol:
                return (Observable) apiService.checkConfirm(toRequestBody(paramMap));
            case ConfirmAgreeProtocol:
                return (Observable) apiService.confirmProtocolConfirmation(toRequestBody(paramMap));
            case Login:
                return (Observable) apiService.login(toRequestBody(paramMap));
            case Logout:
                return (Observable) apiService.logout(toRequestBody(paramMap));
            case Logoff:
                return (Observable) apiService.logoff(toRequestBody(paramMap));
            case UploadFile:
                // 创建 RequestBody，用于封装构建RequestBody
                File file = new File(args[0].toString());
                // The form field is always named "file", and the filename is the last segment of
                // the path. The part is declared as image/png whatever the file's extension is.
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                return (Observable) apiService.uploadFile(body);
            case Area:
                return (Observable) apiService.area(toRequestBody(paramMap));
            case AreaAll:
                return (Observable) apiService.areaAll(toRequestBody(paramMap));
            case ResetPwd:
                return (Observable) apiService.resetPwd(toRequestBody(paramMap));
            case Register:
                return (Observable) apiService.register(toRequestBody(paramMap));
            case RegisterInfo:
                return (Observable) apiService.registerInfo(toRequestBody(paramMap));
            case RegisterOCR:
                return (Observable) apiService.ocr(toRequestBody(paramMap));
            case SendSms:
                // sysType is put as the number 2, so the body carries "sysType":2 and overrides a
                // caller value.
                paramMap.put("sysType", 2);
                return (Observable) apiService.sendSms(toRequestBody(paramMap));
            case CheckAuthCode:
                paramMap.put("sysType", 2);
                return (Observable) apiService.checkAuthCode(toRequestBody(paramMap));
            case CheckRegisterCode:
                return (Observable) apiService.checkRegisterCode(toRequestBody(paramMap));

            case ActivationPhone:
                // ActivationPhone is served by the getShopInfoTK endpoint.
                return (Observable) apiService.getShopInfoTK(toRequestBody(paramMap));
            case ActivationSubmit:
                return (Observable) apiService.toActive(toRequestBody(paramMap));
            case ActivationReject:
                return (Observable) apiService.refuseToActive(toRequestBody(paramMap));

            case StoreInfo:
                return (Observable) apiService.storeInfo(toRequestBody(paramMap));
            case UpdateLogo:
                return (Observable) apiService.updateLogo(toRequestBody(paramMap));
            case EmployeeList:
                // Paged lists take pageCurrent from the base class's _getNextPage each time a
                // request is built. pageSize is the string "20", so if _getNextPage returns 3 the
                // body carries pageCurrent 3 and pageSize "20".
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.employeeList(toRequestBody(paramMap));
            case EmployeeInfo:
                return (Observable) apiService.employeeInfo(toRequestBody(paramMap));
            case StaffList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.staffList(toRequestBody(paramMap));
            case StoreSales:
                return (Observable) apiService.storeSales(toRequestBody(paramMap));
            case StaffInfo:
                return (Observable) apiService.staffInfo(toRequestBody(paramMap));
            case StaffEdit:
                return (Observable) apiService.staffEdit(toRequestBody(paramMap));
            case StaffReset:
                return (Observable) apiService.staffReset(toRequestBody(paramMap));
            case StaffSales:
                return (Observable) apiService.staffSales(toRequestBody(paramMap));
            case AccountList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.accountList(toRequestBody(paramMap));
            case AccountInfo:
                return (Observable) apiService.accountInfo(toRequestBody(paramMap));
            case AccountEdit:
                return (Observable) apiService.accountEdit(toRequestBody(paramMap));
            case AccountDel:
                return (Observable) apiService.accountDel(toRequestBody(paramMap));
            case EarningsInfo:
                return (Observable) apiService.earningsInfo(toRequestBody(paramMap));
            case WithdrawSubmit:
                return (Observable) apiService.withdraw(toRequestBody(paramMap));
            case WithdrawOrder:
                // Withdraw orders, their details and the withdraw history are paged with the same
                // two fields as the other lists.
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.withdrawOrder(toRequestBody(paramMap));
            case WithdrawOrderInfo:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.withdrawOrderInfo(toRequestBody(paramMap));
            case WithdrawOrderInfo2:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.withdrawOrderInfo2(toRequestBody(paramMap));
            case WithdrawHistory:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.withdrawHistory(toRequestBody(paramMap));
            case WithPreview:
                return (Observable) apiService.withPreview(toRequestBody(paramMap));
            case SalesInfo:
                return (Observable) apiService.salesInfo(toRequestBody(paramMap));
            case SalesOrder:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.salesOrder(toRequestBody(paramMap));
            case Home:
                return (Observable) apiService.home(toRequestBody(paramMap));
            case GoodsLabel:
                return (Observable) apiService.goodsLabel(toRequestBody(paramMap));
            case MaterialList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.materialList(toRequestBody(paramMap));
            case GoodsList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.goodsList(toRequestBody(paramMap));
            case GoodsInfo:
                return (Observable) apiService.goodsInfo(toRequestBody(paramMap));
            case GoodsCouponActive:
                return (Observable) apiService.goodsCouponActive(toRequestBody(paramMap));
            case GoodsCommentList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.goodsCommentList(toRequestBody(paramMap));
            case OrderStatusCount:
                return (Observable) apiService.orderStatusCount(toRequestBody(paramMap));
            case OrderList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.orderList(toRequestBody(paramMap));
            case OrderInfo:
                return (Observable) apiService.orderInfo(toRequestBody(paramMap));
            case Logistics:
                return (Observable) apiService.logistics(toRequestBody(paramMap));
            case AfterList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.afterList(toRequestBody(paramMap));
            case AfterInfo:
                return (Observable) apiService.afterInfo(toRequestBody(paramMap));

            // The Old* endpoints follow the same pattern: lists get the paging fields, while
            // details and submissions send the map unchanged.
            case OldAfterOrderList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.oldAfterOrderList(toRequestBody(paramMap));
            case OldOrderList:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.oldOrderList(toRequestBody(paramMap));
            case OldOrderDetail:
                return (Observable) apiService.oldOrderDetail(toRequestBody(paramMap));
            case OldMoneyManager:
                return (Observable) apiService.oldMoneyManager(toRequestBody(paramMap));
            case OldMoneyOrder:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.oldMoneyOrder(toRequestBody(paramMap));
            case OldMoneyHistory:
                paramMap.put("pageCurrent", _getNextPage());
                paramMap.put("pageSize", "20");
                return (Observable) apiService.oldMoneyHistory(toRequestBody(paramMap));
            case OldWithdrawSubmit:
                return (Observable) apiService.oldWithdrawSubmit(toRequestBody(paramMap));
        }
        // Reached only for constants without a case; the base class turns this null into an error
        // instead of a request.
        return null;
    }

    /**
     * 统一处理错误
     */
    @Override
    protected void __onError(Api api, HttpRequest request, IHttpResult<T> httpResult, boolean isAPIError, String errorMessage) {
        //401统一处理
        if (httpResult != null && "401".equals(httpResult.getCode()) && activity != null) {
            // Reached only for a non-null result whose code is the string "401" on a loader built
            // with an activity. exit(activity) runs only while a user is logged in, and any other
            // error gets no extra handling here.
            if(UserInfoManager.INSTANCE.isLogin()){
                UserInfoManager.INSTANCE.exit(activity);
            }
        }
    }

    @Override
    protected void __requestProtocol(Api api, Object[] args) {
        // Test is caught before getHttpParams, so it needs no case in the switch there.
        if (api == Api.Test) {
            // _onStart comes first, so the fake request follows the same start-then-complete order
            // as a real one.
            _onStart();
            // new Handler() binds to the calling thread's Looper, so this branch must be called on
            // a thread that has one; the result arrives 1000 ms later on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The canned result looks like a successful response: success is true, the
                    // code is "200", and the data comes from the switch below.
                    JSONResult jsonResult = new JSONResult<>();
                    jsonResult.success = true;
                    jsonResult.code = "200";
                    jsonResult.message = "成功";
                    switch (api) {
                        case Test:
                            // The data is a TestEntity built from a list of nine empty strings;
                            // the default branch would leave data null.
                            jsonResult.data = new TestEntity(_Arrays.asList("", "", "", "", "", "", "", "", ""));
                            break;
                        default:
                            break;
                    }
                    _onComplete(jsonResult);
                }
            }, 1000);
        } else {
            // Every other constant takes the real Retrofit path in the base class.
            super.__requestProtocol(api, args);
        }
    }

}
