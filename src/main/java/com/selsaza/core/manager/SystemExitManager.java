/*
 * Keeps a static list of live activities ordered by their last add, with the newest at the end. It
 * can finish all of them and optionally end the process.
 */
package com.selsaza.core.manager;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 存活的Activity栈，由{@link com.selsaza.core.ZsxApplicationManager}注册的生命周期回调维护：
 * 创建时入栈，恢复时移到栈顶，销毁时出栈
 */
public class SystemExitManager {

    private static final LinkedList<Activity> activities = new LinkedList<>();

    public static void addActivity(Activity activity) {
        // Removing first keeps each activity in the list once, so adding it again moves it to the
        // end.
        activities.remove(activity);
        activities.addLast(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 最近创建或恢复的Activity，没有时返回null
     */
    public static Activity getLastActivity() {
        return activities.isEmpty() ? null : activities.getLast();
    }

    /**
     * 关闭所有Activity
     *
     * @param killProcess 是否同时结束进程
     */
    public static void exitSystem(boolean killProcess) {
        // Copying and clearing before finishing means any removeActivity calls made during
        // finishing do not alter the list being iterated.
        List<Activity> list = new ArrayList<>(activities);
        activities.clear();
        // Finishes from the newest activity to the oldest.
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (killProcess) {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
