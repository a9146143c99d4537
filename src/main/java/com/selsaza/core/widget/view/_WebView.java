/*
 * A WebView subclass that turns on JavaScript at construction and registers a Java object under
 * the name "selsaza" so page scripts can call back into the app. It can inject a script that
 * forwards image taps to a listener. Two nested clients are provided: one draws a thin progress
 * bar over the page, the other shows an error page built from assets and hands non-http links to
 * other apps through intents. canGoBack hides history while a base64 HTML data URL is shown, and
 * scroll helpers report top, bottom and raw scroll changes to one optional listener. The clients
 * are not attached here; callers pass them to setWebChromeClient and setWebViewClient.
 */
package com.selsaza.core.widget.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.utils._Strings;
import com.selsaza.core.utils._Views;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class _WebView extends WebView {

    /**
     * Created in init before it is registered with the page, and _setOnImageClickListener stores
     * its listener through it.
     */
    private JsAndroidInterface jsAndroidInterface;
    public static String _ASSETS_DIR = "file:///android_asset/";
    public static String _RESOURCE_DIR = "file:///android_res/drawable/";
    public static String _MIME_TYPE_HTML = "text/html";

    public _WebView(Context context) {
        super(context);
        init(context, null);
    }

    public _WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public _WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public _WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context, attrs);
    }

    /**
     * Every constructor funnels here. The interface object must exist before
     * addJavascriptInterface registers it, and scripts reach it as window.selsaza, the name the
     * injected image script calls.
     */
    private void init(Context context, AttributeSet attrs) {
        getSettings().setJavaScriptEnabled(true);
        jsAndroidInterface = new JsAndroidInterface();
        initDefaultConfig();
        addJavascriptInterface(jsAndroidInterface, "selsaza");
    }

    public interface OnImageClickListener {
        void onImageClick(String src);
    }

    /**
     * After millis milliseconds, runs a javascript: URL that sets onclick on each img element
     * present at that moment. Images added later get no handler, and a delay shorter than the page
     * load leaves images unhooked. Calling again replaces the listener and injects the script
     * again.
     */
    public void _setOnImageClickListener(int millis, OnImageClickListener listener) {
        if (jsAndroidInterface != null) {
            jsAndroidInterface.imageClick = listener;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String img = "javascript:(function(){ " +
                        "var objs = document.getElementsByTagName('img'); " +
                        " for(var i=0;i<objs.length;i++){   " +
                        "    objs[i].onclick=function(){" +
                        "           window.selsaza.libOpenImage(this.src);" +
                        "     } " +
                        "}})()";
                loadUrl(img);
            }
        }, millis);
    }

    class JsAndroidInterface {

        private OnImageClickListener imageClick;
        /**
         * Guards libReLoad. It is false from the moment a reload is accepted until 500 ms after
         * the load starts, so calls in that window are dropped.
         */
        private boolean isFinish = true;

        /**
         * Runs on the page's JavaScript thread, so the load is posted to the view's UI thread.
         * Clearing history 500 ms after loading keeps back navigation from returning to the
         * earlier pages. Example: two calls 100 ms apart load only the first URL.
         */
        @JavascriptInterface
        public void libReLoad(final String url) {
            if (isFinish) {
                isFinish = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(url);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearHistory();
                                isFinish = true;
                            }
                        }, 500);
                    }
                });
            }
        }

        /**
         * Receives the src of the tapped image from the injected script; with no listener set,
         * taps are ignored.
         */
        @JavascriptInterface
        public void libOpenImage(String src) {
            if (imageClick != null) {
                imageClick.onImageClick(src);
            }
        }

    }


    /**
     * Builds one horizontal ProgressBar per client instance, lazily, and adds it to the first
     * WebView that reports progress. If the client is reused on a second WebView, it still updates
     * the bar inside the first one.
     */
    public static class _WebChromeClient extends WebChromeClient {
        private ProgressBar progressbar;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            onProgressChanged(view, newProgress, Color.parseColor("#00BFFF"), Color.TRANSPARENT);
        }

        /**
         * Layer 0 is a rounded background, and layer 1 is a background-to-foreground gradient
         * clipped horizontally from the left. Progress 40 of max 100 reveals roughly the left 40%
         * of the gradient. The drawable is rebuilt on every call but used only once, when the bar
         * is created.
         */
        private void onProgressChanged(WebView view, int newProgress, int foreGround, int backGround) {

            GradientDrawable progress = new GradientDrawable();
            progress.setCornerRadius(_Views.dip2px(30));
            progress.setColors(new int[]{backGround, foreGround});
            ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

            GradientDrawable background = new GradientDrawable();
            background.setColor(backGround);
            background.setCornerRadius(_Views.dip2px(30));
            Drawable[] array = new Drawable[2];
            array[0] = background;
            array[1] = clipDrawable;

            onProgressChanged(view, newProgress, new LayerDrawable(array));
        }

        private void onProgressChanged(WebView view, int newProgress, Drawable drawable) {
            if (progressbar == null) {
                progressbar = new ProgressBar(view.getContext(), null, android.R.attr.progressBarStyleHorizontal);
                // WebView extends AbsoluteLayout, so these params apply: full width, 2 dp tall, at
                // x 0 and y -1 dp, which puts half the bar above the top edge.
                progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, _Views.dip2px(2), 0, -_Views.dip2px(1)));
                progressbar.setMax(100);
                if (drawable != null) {
                    progressbar.setProgressDrawable(drawable);
                }
                view.addView(progressbar);
            }

            // At 100 the bar is hidden, not removed, and it reappears when a later load reports
            // less than 100.
            if (newProgress >= 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }

        }
    }

    public static class _WebViewClient extends WebViewClient {


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (LogUtil.DEBUG) {
                LogUtil.e(String.format(Locale.CHINA, "%d:%s:%s", errorCode, description, failingUrl));
            }
            try {
                InputStream inputStream = view.getContext().getAssets().open("lib_error.html");
                String content = _Strings.toString(inputStream);
                content = content.replace("==failingUrl==", TextUtils.htmlEncode(failingUrl));
                view.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    public void initDefaultConfig() {
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //设置适应屏幕
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    @Override
    public boolean canGoBack() {
        if (getUrl() == null) {
            return super.canGoBack();
        } else if (!this.getUrl().startsWith("data:text/html;charset=utf-8;base64")) {
            return super.canGoBack();
        } else {
            return false;
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);//可以复写滚动监听
    }

    private OnScrollChangeListener mOnScrollChangeListener;


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener != null)
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
    }

    public boolean isScrollTop() {
        return getScrollY() == 0;
    }

    /**
     * getContentHeight is in CSS pixels, so getTotalHeight scales it to view pixels. Example:
     * content 1000 at scale 2.0 gives 2000, and a 600 px view scrolled to 1400 has its bottom edge
     * at 2000, so this returns true. The under-1 tolerance covers float rounding.
     */
    public boolean isScrollBottom() {
        return Math.abs(getTotalHeight() - getCurrentHeight()) < 1;
    }

    public float getTotalHeight() {
        return getContentHeight() * getScale();
    }

    public float getCurrentHeight() {
        return getHeight() + getScrollY();
    }


    public void setOnScrollChangeListener(OnScrollChangeListener mOnScrollChangeListener) {
        this.mOnScrollChangeListener = mOnScrollChangeListener;
    }
}
