/*
 * Switches a content view between content, loading and error states by following one request's
 * callbacks. The constructor and both setters call prepare, which picks the parent for the state
 * views once. A ConstraintLayout or RelativeLayout parent is used directly, with the state views
 * overlaid on the content. Any other parent gets the content view wrapped, in its own slot, by a
 * new FrameLayout. Each callback goes through showState, which stores the state, attaches any
 * state views and sets visibilities before the subclass hook __onError or __onComplete runs.
 */
package com.selsaza.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

/**
 * 请求过程中切换内容、加载中、加载失败三种状态的视图。
 * <p>
 * 构造时把内容视图原位替换为一个FrameLayout，内容视图和状态视图都放在其中；父控件为ConstraintLayout或
 * RelativeLayout时（兄弟控件可能依赖内容视图的id）不替换，状态视图以相同的布局参数叠加在内容视图之上。
 * 开始请求时显示加载视图，失败时显示错误视图，成功时显示内容视图；显示状态视图时内容视图为INVISIBLE。
 *
 * @param <Id> 请求标识
 * @param <T>  结果数据类型
 */
public abstract class _BaseLoadingHelper<Id, T> implements OnHttpLoadingListener<Id, IHttpResult<T>> {

    /**
     * State codes stored in state; STATE_CONTENT is also the start value, so a state view set
     * before any request starts out GONE.
     */
    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;

    /**
     * The content view object never changes, but prepare may move it into a new FrameLayout.
     */
    private final View resView;
    /**
     * 状态视图的父控件，尚未确定时为null
     */
    private ViewGroup stateParent;
    /**
     * 状态视图叠加在内容视图的父控件中，而不是放在替换出的FrameLayout中
     */
    private boolean isOverlay;
    /**
     * Optional state views; while one is null its state falls back to showing the content view,
     * see showState.
     */
    private View loadingView;
    private View errorView;
    /**
     * Last state passed to showState; prepareStateView reads it so a view swapped in during a
     * request gets the right visibility at once.
     */
    private int state = STATE_CONTENT;

    /**
     * @param resView 内容视图，需已有父控件；没有时在第一次切换状态时再处理
     */
    public _BaseLoadingHelper(View resView) {
        this.resView = resView;
        // Called here and again before each attach, because a content view with no parent yet
        // cannot be wrapped; prepare returns at once after stateParent is set.
        prepare();
    }

    /**
     * 加载中显示的视图；已有父控件时会先从中移除
     */
    public void _setLoadingView(View view) {
        // Setting the same view again does nothing; otherwise the old view is detached so it does
        // not stay in the layout.
        if (loadingView == view) return;
        removeFromParent(loadingView);
        loadingView = view;
        prepareStateView(view, STATE_LOADING);
    }

    /**
     * 加载失败显示的视图；已有父控件时会先从中移除
     */
    public void _setErrorView(View view) {
        if (errorView == view) return;
        removeFromParent(errorView);
        errorView = view;
        prepareStateView(view, STATE_ERROR);
    }

    private void prepareStateView(View view, int viewState) {
        if (view == null) return;
        // Removing it first means addStateView always inserts it again, so in overlay mode it
        // lands directly above the content view.
        removeFromParent(view);
        // Example: a loading view set while state is STATE_LOADING shows at once; set while
        // STATE_CONTENT it stays GONE.
        view.setVisibility(state == viewState ? View.VISIBLE : View.GONE);
        // stateParent may still be null here; then addStateView does nothing and showState
        // attaches the view on a later callback.
        prepare();
        addStateView(view);
    }

    @Override
    public void onLoadStart(Id id, HttpRequest request) {
        showState(STATE_LOADING);
    }

    @Override
    public void onLoadError(Id id, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String errorMessage) {
        showState(STATE_ERROR);
        // The error view passed on is null when none was set.
        __onError(errorView, request, result, isAPIError, errorMessage);
    }

    @Override
    public void onLoadComplete(Id id, HttpRequest request, IHttpResult<T> result) {
        showState(STATE_CONTENT);
        __onComplete(request, result);
    }

    /**
     * 请求失败，错误视图已显示
     *
     * @param errorView  错误视图，未设置时为null
     * @param isAPIError true 接口返回了失败结果，false 网络或本地异常
     */
    protected abstract void __onError(View errorView, HttpRequest request, IHttpResult<T> data, boolean isAPIError, String errorMessage);

    /**
     * 请求成功，内容视图已显示
     */
    protected abstract void __onComplete(HttpRequest request, IHttpResult<T> result);

    private void showState(int state) {
        this.state = state;
        // Retried on every state change, so a content view that gained its parent after
        // construction is wrapped or overlaid on the first callback.
        prepare();
        addStateView(loadingView);
        addStateView(errorView);
        // A state with no view of its own keeps the content visible; e.g. STATE_LOADING with
        // loadingView null leaves resView VISIBLE.
        boolean showContent = state == STATE_CONTENT
                || (state == STATE_LOADING && loadingView == null)
                || (state == STATE_ERROR && errorView == null);
        // INVISIBLE rather than GONE keeps the content measured, so the wrapper and any siblings
        // placed relative to it keep their size and position.
        resView.setVisibility(showContent ? View.VISIBLE : View.INVISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 确定状态视图的父控件
     */
    private void prepare() {
        // stateParent is set only once, so the view hierarchy is restructured at most one time.
        if (stateParent != null) return;
        ViewParent parent = resView.getParent();
        // No parent yet: stateParent stays null and the next call tries again.
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) parent;
        // Siblings in these layouts may reference the content view's id, so it stays in place and
        // the state views are added next to it instead.
        if (group instanceof ConstraintLayout || group instanceof RelativeLayout) {
            stateParent = group;
            isOverlay = true;
            return;
        }
        // Params and index are read before the removal so the wrapper takes the content view's
        // exact slot and layout params.
        ViewGroup.LayoutParams params = resView.getLayoutParams();
        int index = group.indexOfChild(resView);
        FrameLayout container = new FrameLayout(resView.getContext());
        group.removeViewAt(index);
        group.addView(container, index, params);
        // 宽高为0（权重）或固定值时由外层决定大小，内容视图铺满
        container.addView(resView, new FrameLayout.LayoutParams(
                params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        stateParent = container;
    }

    private void addStateView(View view) {
        // A view already in stateParent is already placed, so repeated showState calls do not add
        // it twice; a null stateParent defers attaching.
        if (view == null || stateParent == null || view.getParent() == stateParent) return;
        removeFromParent(view);
        if (isOverlay) {
            // Overlay views get a copy of the content view's layout params, so they take the same
            // constraints or rules without sharing one params object.
            ViewGroup.LayoutParams params = resView.getLayoutParams();
            ViewGroup.LayoutParams copy;
            if (params instanceof ConstraintLayout.LayoutParams) {
                copy = new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) params);
            } else if (params instanceof RelativeLayout.LayoutParams) {
                copy = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) params);
            } else {
                copy = new ViewGroup.LayoutParams(params);
            }
            // Inserted right after the content view so it draws above it.
            stateParent.addView(view, stateParent.indexOfChild(resView) + 1, copy);
        } else {
            // In the wrapper a state view fills the whole FrameLayout, which is the content view's
            // slot.
            stateParent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
