/*
 * Runs requests described as RxJava Observables of IHttpResult on the io scheduler and delivers
 * their results on the Android main thread through the base class's _onStart, _onComplete and
 * _onError. __requestProtocol asks the subclass for the Observable through getHttpParams and hands
 * it to requestData. requestData records each subscription in one shared composite, so
 * _cancelLoadData can drop every pending request at once. toMap and toRequestBody turn the varargs
 * parameters into a JSON string body. parseErrorMessage turns any failure into one user-facing
 * message and falls back to a generic one.
 */
package com.syrazo.niujia.network;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network._BaseRequestData;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Retrofit + RxJava
 */
public abstract class BaseRetrofitLoadData<Id, Result> extends _BaseRequestData<Id, Result> {

    /**
     * Holds every request subscription so that _cancelLoadData can unsubscribe them together; it is
     * cleared, not unsubscribed, so requests started later are still added and run.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Set only by the Activity and Fragment constructors, so it stays null with the id-only
     * constructor; a Fragment that is not attached to an activity also leaves it null.
     */
    protected Activity activity;

    public BaseRetrofitLoadData(Id id) {
        super(id);
    }

    public BaseRetrofitLoadData(Id id, Activity activity) {
        super(id, activity);
        this.activity = activity;
    }

    public BaseRetrofitLoadData(Id id, Fragment fragment) {
        super(id, fragment);
        this.activity = fragment.getActivity();
    }

    @Override
    public void _cancelLoadData() {
        super._cancelLoadData();
        // Only clears when something is pending; the composite stays open, so a request started
        // later by the same loader still runs.
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.clear();
        }
    }

    /**
     * 请求数据
     */
    public void requestData(Observable<IHttpResult<Result>> httpParams) {
        // Thrown before _onStart, so a null Observable never reports a start; when reached through
        // __requestProtocol the exception is caught there and reported through _onError.
        if (httpParams == null) throw new NullPointerException("getHttpParams() return null");
        _onStart();
        // Adding to the composite is what lets _cancelLoadData unsubscribe this request; because
        // of observeOn, the callbacks below run on the main thread.
        mCompositeSubscription.add(httpParams
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Subscriber<IHttpResult<Result>>() {
                    // Nothing to do here, because each emitted result is already delivered in
                    // onNext.
                    @Override
                    public void onCompleted() {
                    }

                    //请求失败
                    @Override
                    public void onError(Throwable e) {
                        if (LogUtil.DEBUG) {
                            LogUtil.e(e);
                        }
                        // Every Rx failure, whether an HTTP error status or a network or parsing
                        // exception, reaches the base class as one non-empty message string.
                        _onError(parseErrorMessage(e));
                    }

                    @Override
                    public void onNext(IHttpResult<Result> resultDataFromNet) {
                        // Each emitted item goes straight to _onComplete; whether it counts as an
                        // API success is not checked here.
                        _onComplete(resultDataFromNet);
                    }
                })
        );
    }

    /**
     * 获取Observable
     */
    protected abstract Observable<IHttpResult<Result>> getHttpParams(Id what, Object[] params) throws Exception;

    @Override
    protected void __requestProtocol(Id what, Object[] params) {
        // Any exception while building the request, including a null Observable, goes to _onError
        // with the exception's message instead of reaching the caller; that message may itself be
        // null.
        try {
            Observable<IHttpResult<Result>> httpParams = getHttpParams(what, params);
            if (httpParams == null) throw new NullPointerException("getHttpParams() return null");
            requestData(httpParams);
        } catch (Exception ex) {
            _onError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 将不定参数转成map
     */
    protected Map<String, Object> toMap(Object[] params) {
        // Example: [{a=1}, Pair("b",2), [Pair("c",3), "x"]] gives {a=1, b=2, c=3}. Keys come from
        // toString on each Pair's first value, and a later entry replaces an earlier one with the
        // same key. Other element types are ignored, and an empty array gives an empty map.
        Map<String, Object> paramMaps = new HashMap();
        for (int i = 0; i < params.length; i++) {
            // Only the first argument is merged as a whole map; a map in any later position is
            // ignored.
            if (i == 0 && params[0] instanceof Map) {
                paramMaps.putAll((Map<String, Object>) params[0]);
            }
            if (params[i] instanceof Pair) {
                paramMaps.put(((Pair) params[i]).getFirst().toString(), ((Pair) params[i]).getSecond());
            } else if (params[i] instanceof Object[]) {
                // Nested arrays are scanned one level deep, and only their Pair elements are used.
                for (int j = 0; j < ((Object[]) params[i]).length; j++) {
                    if (((Object[]) params[i])[j] instanceof Pair) {
                        Pair item = (Pair) ((Object[]) params[i])[j];
                        paramMaps.put(item.getFirst().toString(), item.getSecond());
                    }
                }
            }
        }
        return paramMaps;
    }

    /**
     * 将map转成requestBody参数
     */
    protected String toRequestBody(Map<String, Object> paramMaps) {
        JSONObject jsonObject = new JSONObject();//强制将json对像传参
        // Each entry becomes a top-level JSON field, e.g. {appVersion=3.1.14, os=ANDROID} becomes
        // {"appVersion":"3.1.14","os":"ANDROID"}.
        for (String key : paramMaps.keySet()) {
            Object value = paramMaps.get(key);
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                // A value that JSONObject rejects is printed and left out, and the remaining
                // fields are still sent.
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    protected String parseErrorMessage(Throwable e) {
        String message = null;
        if (e instanceof HttpException) {
            //TODO 需要与后台协商错误格式
            Response response = ((HttpException) e).response();
            if (response != null) {
                ResponseBody responseBody = response.errorBody();
                try {
                    // the raw error body is the message unless it parses to a result with its own message
                    message = responseBody.string();
                    // If the body is not JSON, the exception is caught and the raw text read above
                    // stays as the message. If the body is null, the message stays null and later
                    // becomes the generic text.
                    IHttpResult iHttpResult = new Gson().fromJson(message, JSONResult.class);
                    if (!iHttpResult.isSuccess() && !TextUtils.isEmpty(iHttpResult.getMessage())) {
                        //parseMessage from ErrorBody
                        message = iHttpResult.getMessage();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (e instanceof ConnectException) {
            // ConnectException is a subclass of SocketException, so it has to be tested before the
            // SocketException branch to get its own message.
            message = "服务器无响应,请稍后重试";
        } else if (e instanceof UnknownHostException) {
            message = "无法连接服务器，请检查网络";
        } else if (e instanceof SocketException) {
            message = "网络错误，请检查网络";
        } else if (e instanceof SocketTimeoutException) {
            message = "请求超时";
        } else if (e instanceof JsonSyntaxException) {
            message = "数据解析失败";
        }
        // Covers both null and empty, e.g. an HTTP error with an empty body or an exception type
        // not listed above.
        if (TextUtils.isEmpty(message)) {
            message = "服务繁忙,请稍后重试";
        }
        return message;
    }

    /**
     * These hooks are empty here; LoadData overrides __onError to handle the 401 code.
     */
    @Override
    protected void __onComplete(Id what, HttpRequest request, IHttpResult<Result> result) {
    }

    @Override
    protected void __onError(Id what, HttpRequest request, IHttpResult<Result> result, boolean isAPIError, String errorMessage) {
    }

    @Override
    protected void __onStart(Id what, HttpRequest request) {
    }

}
