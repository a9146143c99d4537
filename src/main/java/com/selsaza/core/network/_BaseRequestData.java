/*
 * Tracks a repeatable request through its lifecycle. A public call stores the parameters, and
 * startRequest builds an HttpRequest with the page number and hands the parameters to the
 * subclass's __requestProtocol. The subclass reports back through _onStart, _onComplete or
 * _onError, and each report is checked against mRequest, so a result arriving after cancel or
 * destroy is dropped. Success records the page and result, then calls the listener, the
 * __onComplete hook and a one-shot extra in that order. Both success and failure end by starting
 * any queued refresh.
 */
package com.selsaza.core.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.selsaza.core.interfaces.IExe;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.IPageData;

/**
 * 请求数据的状态管理：
 * <ul>
 * <li>同一时间只执行一个请求，执行中再次请求返回false</li>
 * <li>记录最近一次的请求参数，{@link #_reLoadData(boolean)}以该参数刷新或加载下一页</li>
 * <li>页码：刷新时为第1页，加载下一页时为最近一次成功的页码+1，见{@link #_getNextPage()}</li>
 * <li>结果{@link IHttpResult#isSuccess()}为false时走错误流程，并将该结果传给错误回调</li>
 * <li>以Activity/Fragment创建时，界面销毁后取消请求且不再回调</li>
 * </ul>
 * 子类在{@link #__requestProtocol(Object, Object...)}中发起请求，并调用{@link #_onStart()}、
 * {@link #_onComplete(IHttpResult)}或{@link #_onError(String)}通知结果，均需在主线程调用。
 *
 * @param <Id>     请求标识
 * @param <Result> 结果数据类型
 */
public abstract class _BaseRequestData<Id, Result> {

    /**
     * Pages count from 1; mLoadedPage starts at 0, so the first next-page load asks for page 1.
     */
    private static final int FIRST_PAGE = 1;

    private final Id mId;
    private OnHttpLoadingListener<Id, IHttpResult<Result>> mListener;
    /**
     * 最近一次的请求参数，null表示从未设置
     */
    private Object[] mLastParams;
    /**
     * 最近一次请求是否为刷新，{@link #_reLoadData()}沿用
     */
    private boolean mLastIsRefresh = true;
    /**
     * 最近一次成功加载的页码
     */
    private int mLoadedPage = FIRST_PAGE - 1;
    /**
     * 执行中的请求，null表示没有请求或已取消
     */
    private HttpRequest mRequest;
    /**
     * True from startRequest until success, failure or cancel; it blocks new requests and makes
     * hasMoreData return false.
     */
    private boolean isLoading;
    /**
     * 执行中的请求成功后执行一次
     */
    private IExe<Result> mExtra;
    /**
     * 排队等待执行的刷新参数
     */
    private Object[] mQueueParams;
    /**
     * 最近一次成功的结果
     */
    private IHttpResult<Result> mLastResult;
    /**
     * Once true it never resets; every public entry point and result callback checks it.
     */
    private boolean isDestroyed;

    public _BaseRequestData(Id id) {
        this.mId = id;
    }

    /**
     * Activity销毁时取消请求，之后不再发起请求和回调
     */
    public _BaseRequestData(Id id, Activity activity) {
        this(id);
        // Activities that are a LifecycleOwner use the Lifecycle API; other activities use
        // application-wide activity callbacks instead.
        if (activity instanceof LifecycleOwner) {
            bindLifecycle(((LifecycleOwner) activity).getLifecycle());
        } else if (activity != null) {
            bindActivity(activity);
        }
    }

    /**
     * Fragment的视图已创建时随视图销毁，否则随Fragment销毁；之后不再发起请求和回调
     */
    public _BaseRequestData(Id id, Fragment fragment) {
        this(id);
        if (fragment != null) {
            // The view lifecycle is chosen only if the view exists now; a Fragment with no view
            // yet binds to the Fragment's own lifecycle.
            bindLifecycle(fragment.getView() != null ? fragment.getViewLifecycleOwner().getLifecycle() : fragment.getLifecycle());
        }
    }

    private void bindLifecycle(Lifecycle lifecycle) {
        // Binding to an already destroyed lifecycle marks this instance destroyed at once, since
        // no later ON_DESTROY would arrive to do it.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            isDestroyed = true;
            return;
        }
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer removes itself so the lifecycle no longer holds this instance.
                    source.getLifecycle().removeObserver(this);
                    destroy();
                }
            }
        });
    }

    private void bindActivity(final Activity activity) {
        // An activity that is finishing counts as destroyed, so no request is ever started.
        if (activity.isFinishing() || activity.isDestroyed()) {
            isDestroyed = true;
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(@NonNull Activity a) {
                // These callbacks fire for every activity in the app; only the bound one triggers
                // destroy.
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    destroy();
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity a) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity a) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {
            }
        });
    }

    /**
     * Cancels the pending request and drops the listener, so a late result reaches neither the
     * listener nor the hooks.
     */
    private void destroy() {
        isDestroyed = true;
        _cancelLoadData();
        mListener = null;
    }

    public void _setOnLoadingListener(OnHttpLoadingListener<Id, IHttpResult<Result>> listener) {
        this.mListener = listener;
    }

    /**
     * 以新参数刷新（第1页）
     *
     * @return false 请求执行中或界面已销毁，未发起请求
     */
    public boolean _refreshData(Object... params) {
        if (isDestroyed || isLoading) return false;
        // Null varargs become an empty array, so mLastParams stays non-null; _reLoadData reads a
        // non-null value as parameters having been set.
        mLastParams = params == null ? new Object[0] : params;
        return startRequest(true, null);
    }

    /**
     * 同{@link #_refreshData(Object...)}，请求成功后再执行一次extra（在监听器回调之后）；未发起请求时丢弃extra
     */
    public void _refreshDataWithExtra(IExe<Result> extra, Object... params) {
        // A rejected call drops the extra with no signal, whereas _refreshData reports a rejection
        // through its return value.
        if (isDestroyed || isLoading) return;
        mLastParams = params == null ? new Object[0] : params;
        startRequest(true, extra);
    }

    /**
     * 以新参数刷新；请求执行中时排队，当前请求结束后执行（只保留最新的参数）
     */
    public void _refreshDataWithQueue(Object... params) {
        if (isDestroyed) return;
        if (isLoading) {
            // Only the latest parameters are kept, because a later queued call overwrites an
            // earlier one; runQueue starts them after the current request ends.
            mQueueParams = params == null ? new Object[0] : params;
            return;
        }
        // Not loading here, so unless the instance is destroyed _refreshData starts the request.
        _refreshData(params);
    }

    /**
     * 只保存请求参数，不发起请求；之后由{@link #_reLoadData(boolean)}使用
     */
    public void _setRequestParams(Object... params) {
        mLastParams = params == null ? new Object[0] : params;
        // Resetting the flag makes the next no-argument _reLoadData a page-1 refresh.
        mLastIsRefresh = true;
    }

    /**
     * 以最近一次的参数和刷新方式重新请求，例如失败后重试
     */
    public void _reLoadData() {
        _reLoadData(mLastIsRefresh);
    }

    /**
     * 以最近一次的参数重新请求
     *
     * @param isRefresh true 刷新（第1页），false 加载下一页
     * @return false 请求执行中、没有设置过参数或界面已销毁，未发起请求
     */
    public boolean _reLoadData(boolean isRefresh) {
        if (isDestroyed || isLoading || mLastParams == null) return false;
        return startRequest(isRefresh, null);
    }

    private boolean startRequest(boolean isRefresh, IExe<Result> extra) {
        // The page is 1 on refresh, else the last loaded page plus one. E.g. after page 3 succeeds
        // a next-page load asks for 4, and since a failure leaves mLoadedPage at 3, a retry asks
        // for 4 again.
        mRequest = new HttpRequest(isRefresh, isRefresh ? FIRST_PAGE : mLoadedPage + 1, mLastParams);
        mExtra = extra;
        // Stored so a no-argument _reLoadData retries the same kind of request.
        mLastIsRefresh = isRefresh;
        // Set before calling the subclass, so a subclass that reports its result synchronously
        // finds the request active.
        isLoading = true;
        __requestProtocol(mId, mLastParams);
        return true;
    }

    /**
     * 取消执行中的请求：清除执行状态、排队的请求和extra，之后到达的结果不再回调
     */
    public void _cancelLoadData() {
        // Clearing mRequest is what makes the _on methods ignore a late result; mLoadedPage,
        // mLastResult and the last parameters are kept.
        mRequest = null;
        mExtra = null;
        mQueueParams = null;
        isLoading = false;
    }

    /**
     * 是否有成功的结果
     */
    public boolean _hasCache() {
        return mLastResult != null;
    }

    /**
     * 是否还有下一页：请求执行中返回false；最近一次成功的数据为{@link IPageData}时由其判断
     */
    public boolean hasMoreData() {
        // Gives no answer during loading; otherwise, with page 2 loaded, the page data is asked
        // about page 3.
        if (isLoading || mLastResult == null) return false;
        Object data = mLastResult.getData();
        if (data instanceof IPageData) {
            return ((IPageData<?>) data).hasNextPage(mLoadedPage + 1);
        }
        // Data that is not an IPageData never has a next page.
        return false;
    }

    /**
     * 本次请求的页码：刷新时为1，加载下一页时为最近一次成功的页码+1
     */
    protected int _getNextPage() {
        // During a request the page comes from that request; otherwise it is predicted from the
        // last refresh flag.
        if (mRequest != null) return mRequest.currentPage;
        return mLastIsRefresh ? FIRST_PAGE : mLoadedPage + 1;
    }

    /**
     * 通知请求开始
     */
    protected final void _onStart() {
        HttpRequest request = mRequest;
        // Ignored before startRequest, and after cancel or destroy.
        if (request == null || isDestroyed) return;
        isLoading = true;
        if (mListener != null) {
            mListener.onLoadStart(mId, request);
        }
        __onStart(mId, request);
    }

    /**
     * 通知请求结果；{@link IHttpResult#isSuccess()}为false或结果为null时走错误流程
     */
    protected final void _onComplete(IHttpResult<Result> result) {
        HttpRequest request = mRequest;
        if (request == null || isDestroyed) return;
        // A null result is reported as a local error with isAPIError false, not as an API error.
        if (result == null) {
            dispatchError(request, null, false, "请求结果为空");
            return;
        }
        if (!result.isSuccess()) {
            // An unsuccessful result is passed along with isAPIError true; its message may be
            // null, and dispatchError turns a null message into an empty string.
            dispatchError(request, result, true, result.getMessage());
            return;
        }
        // The extra is taken and the request state cleared before any callback, so a callback may
        // start a new request and a second report of this request is ignored.
        IExe<Result> extra = mExtra;
        mRequest = null;
        mExtra = null;
        isLoading = false;
        // Only success advances the page, which keeps next-page numbering steady after failures.
        mLoadedPage = request.currentPage;
        mLastResult = result;
        if (mListener != null) {
            mListener.onLoadComplete(mId, request, result);
        }
        __onComplete(mId, request, result);
        // Runs after the listener and the hook, and only if the instance was not destroyed in the
        // meantime.
        if (extra != null && !isDestroyed) {
            extra.success(result);
        }
        // If a callback started its own request, isLoading is true again and runQueue waits until
        // that request ends.
        runQueue();
    }

    /**
     * 通知网络或本地异常
     */
    protected final void _onError(String errorMessage) {
        HttpRequest request = mRequest;
        if (request == null || isDestroyed) return;
        dispatchError(request, null, false, errorMessage);
    }

    private void dispatchError(HttpRequest request, IHttpResult<Result> result, boolean isAPIError, String errorMessage) {
        // State is cleared before the callbacks so they can retry, e.g. by calling _reLoadData().
        mRequest = null;
        mExtra = null;
        isLoading = false;
        // Listeners and the hook always receive a non-null message.
        String message = errorMessage == null ? "" : errorMessage;
        if (mListener != null) {
            mListener.onLoadError(mId, request, result, isAPIError, message);
        }
        __onError(mId, request, result, isAPIError, message);
        runQueue();
    }

    private void runQueue() {
        // Does nothing while another request is running; the queued parameters then run after that
        // request ends.
        if (mQueueParams == null || isDestroyed || isLoading) return;
        Object[] params = mQueueParams;
        mQueueParams = null;
        // Goes through _refreshData, so the queued parameters become mLastParams and page 1 is
        // requested.
        _refreshData(params);
    }

    /**
     * 发起请求
     */
    protected abstract void __requestProtocol(Id id, Object... params);

    /**
     * 请求开始，在监听器之后执行
     */
    protected void __onStart(Id id, HttpRequest request) {
    }

    /**
     * 请求成功，在监听器之后执行
     */
    protected void __onComplete(Id id, HttpRequest request, IHttpResult<Result> result) {
    }

    /**
     * 请求失败，在监听器之后执行
     *
     * @param result 接口返回但处理失败时为该结果，否则为null
     */
    protected void __onError(Id id, HttpRequest request, IHttpResult<Result> result, boolean isAPIError, String errorMessage) {
    }
}
