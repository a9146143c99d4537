/*
 * Runs work off the main thread on one shared single-thread executor and hands results back on the
 * main thread. Callback-style subscriptions wrap the callback in a cancelable runnable that can
 * observe a Lifecycle. When the owner is destroyed, delivery is canceled and the callback
 * reference is dropped. A separate list overload feeds a list to a consumer in fixed-size batches,
 * one batch per interval, through a Handler on the caller's looper. Because there is one worker
 * thread, tasks run one at a time in submission order, so a slow task delays every later one.
 */
package com.selsaza.core.helper;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.interfaces.CancelableRunnable;
import com.selsaza.core.interfaces.ILoading;
import com.selsaza.core.interfaces.ILoadingCallback;
import com.selsaza.core.interfaces.OnLifeCycleListener;
import com.selsaza.core.utils._Lists;
import com.selsaza.core.utils._Systems;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 订阅模式工具类
 */
public class _Subscribes {

    /**
     * Shared by every subscribe overload. Its single thread means tasks queue behind each other
     * rather than run in parallel.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Runs the callback's background work on the executor and posts onComplete or onError to the
     * main thread unless canceled first. As a lifecycle observer it cancels itself when the owner
     * reaches onDestroy.
     */
    private static class CancelRunnable<T> extends CancelableRunnable implements OnLifeCycleListener {

        /**
         * Bound to the main looper, so results and cleanup reach the UI thread whichever thread
         * posts them.
         */
        final Handler mHandler = new Handler(Looper.getMainLooper());

        private ILoadingCallback<T> subscriber;
        private Lifecycle lifeCycle;

        /**
         * Registers as an observer at once when a Lifecycle is given. With null, only an explicit
         * setCancel stops delivery.
         */
        public CancelRunnable(ILoadingCallback<T> subscriber, Lifecycle lifeCycle) {
            this.subscriber = subscriber;
            this.lifeCycle = lifeCycle;
            if (this.lifeCycle != null) {
                this.lifeCycle.addObserver(this);
            }
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        /**
         * The owner is gone, so delivery stops and no callback can touch a destroyed screen.
         */
        @Override
        public void onDestroy() {
            setCancel();
        }

        @Override
        public void setCancel() {
            // The flag is set first so the worker's isCancel checks see it at once. After that the
            // observer and the callback reference are dropped.
            super.setCancel();
            if (_Systems.isInMainThread()) {
                if (lifeCycle != null) {
                    lifeCycle.removeObserver(this);
                    lifeCycle = null;
                }
                if (subscriber != null) {
                    subscriber = null;
                }
            } else {
                // Off the main thread, the observer removal is posted to the main looper instead
                // of run here.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lifeCycle != null) {
                            lifeCycle.removeObserver(CancelRunnable.this);
                            lifeCycle = null;
                        }
                        if (subscriber != null) {
                            subscriber = null;
                        }
                    }
                });
            }
        }

        @Override
        public void run() {
            try {
                if (!isCancel()) {
                    // Runs on the executor thread. The cancel flag is checked before this call and
                    // again after it, because cancellation can arrive while the work is running.
                    T t = subscriber.doInBackground();
                    if (!isCancel()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again on the main thread, because setCancel may have
                                    // cleared subscriber between the post and its run.
                                    if (subscriber != null) {
                                        subscriber.onComplete(t);
                                    }
                                } catch (Exception e2) {
                                    // An exception thrown by onComplete is only logged and is not
                                    // routed to onError.
                                    if (LogUtil.DEBUG) LogUtil.e(e2);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // An exception from doInBackground becomes onError on the main thread, unless the
                // task was canceled meanwhile.
                if (!isCancel()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (subscriber != null) {
                                subscriber.onError(e);
                            }
                        }
                    });
                }
            } finally {
                // After a finish without cancellation the observer is no longer needed, and
                // removing it lets the Lifecycle release this runnable. When canceled, setCancel
                // has already removed it.
                if (!isCancel() && lifeCycle != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (lifeCycle != null) {
                                lifeCycle.removeObserver(CancelRunnable.this);
                                lifeCycle = null;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * @param subscriber 订阅
     */
    public static void subscribe(final ILoading subscriber) {
        // Fire-and-forget: there is no result and no main-thread callback, and exceptions are only
        // printed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    subscriber.doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * @param subscriber 订阅
     */
    public static <T> CancelableRunnable subscribe(ILoadingCallback<T> subscriber) {
        // With no lifecycle, the returned runnable is the only handle for canceling.
        return subscribe(subscriber, (Lifecycle) null);
    }

    public static <T> CancelableRunnable subscribe(ILoadingCallback<T> subscriber, FragmentActivity activity) {
        // Binds the task to the activity's lifecycle, so destroying the activity cancels delivery.
        return subscribe(subscriber, activity.getLifecycle());
    }

    public static <T> CancelableRunnable subscribe(ILoadingCallback<T> subscriber, Fragment fragment) {
        // Binds the task to the fragment's lifecycle, so destroying the fragment cancels delivery.
        return subscribe(subscriber, fragment.getLifecycle());
    }

    /**
     * Returns the runnable so the caller can call setCancel. Canceling only suppresses the
     * callbacks; a doInBackground that is already running continues.
     */
    public static <T> CancelableRunnable subscribe(ILoadingCallback<T> subscriber, Lifecycle lifeCycle) {
        CancelRunnable<T> runnable = new CancelRunnable<T>(subscriber, lifeCycle);
        executor.execute(runnable);
        return runnable;
    }

    /**
     * 数据分批回调
     *
     * @param list     数据源
     * @param size     分批单元大小
     * @param interval 分批间隔时长ms
     * @param item     数据回调
     */
    public static <T> CancelableRunnable subscribe(final List<T> list, final int size, final int interval, final IConsumer<T> item) {
        // Empty input or a non-positive size or interval returns null rather than a runnable, so
        // callers must check for null.
        if (_Lists.isEmpty(list)) return null;
        if (size <= 0 || interval <= 0) return null;
        // A list that fits in one batch is delivered synchronously on the caller's thread and
        // complete follows at once. There is nothing to cancel, so null is returned.
        if (list.size() <= size) {
            item.accept(list);
            item.complete();
            return null;
        }
        // Uses the caller's looper, so the caller must be on a thread that has a Looper; every
        // batch then arrives on that same thread.
        final Handler handler = new Handler(Looper.myLooper());

        final CancelableRunnable runnable = new CancelableRunnable() {
            int lastLength;

            @Override
            public void run() {
                // Example: 10 items with size 4 give batches [0,4), [4,8) and [8,10). After the
                // third batch lastLength is 12, which is not below 10, so complete is called.
                final int length = Math.min(list.size() - lastLength, size);
                if (length <= 0) return;
                // Once canceled, no further batches are delivered and complete is never called.
                if (isCancel()) return;
                item.accept(list.subList(lastLength, lastLength + length));
                lastLength = lastLength + size;
                if (lastLength < list.size()) {
                    // Re-posts itself, so one runnable instance drives every batch and lastLength
                    // carries the position between runs.
                    handler.postDelayed(this, interval);
                } else {
                    item.complete();
                }
            }
        };

        handler.post(runnable);
        return runnable;
    }

    /**
     * Receives the batches in list order as subList ranges of the source. complete follows the
     * last batch unless the task was canceled.
     */
    public interface IConsumer<T> {
        void accept(List<T> list);

        void complete();
    }
}
