/*
 * Keeps a static stack of live BaseActivity instances, newest on top, and finishes them singly, by
 * class, all at once, or down to the nearest desktop screen. addActivity and removeActivity keep
 * the stack in step with the activities; finishActivity() and finishOnlyDeskTopActivity only call
 * finish and leave entries on the stack. The stack is created on first add, so every other method
 * that reads it checks for null first.
 */
package com.xh.common.base;

import android.app.ActivityManager;
import android.content.Context;

import com.xh.common.log.HLog;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 *
 */

public class AppManager {

    public static final String STU_DESKTOP = "StudentDeskTopActivity";
    public static final String TEA_DESKTOP = "MainDeskTopActivity";

    /**
     * 栈实例
     */
    private static Stack<BaseActivity> activityStack;

    /**
     * 实例
     */
    private static AppManager instance;

    /**
     * 私有实例化
     */
    private AppManager() {

    }

    /**
     * 获得实例
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加activity
     */
    public void addActivity(BaseActivity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }

        // Re-adding an activity already on the stack moves it to the top instead of storing it
        // twice.
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }

        activityStack.add(activity);
    }

    /**
     * 移除activity
     */
    public void removeActivity(BaseActivity activity) {
        if (null != activity && activityStack != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 获得当前栈顶activity
     */
    public BaseActivity currentActivity() {
        if (activityStack == null) {
            return null;
        }

        if (activityStack.isEmpty()) {
            return null;
        }

        // Entries are appended at the end, so the last element is the top.
        BaseActivity activity = activityStack.lastElement();
        return activity;
    }

    /**
     * 结束当前activity
     */
    public void finishActivity() {
        if (activityStack != null && !activityStack.isEmpty()) {
            // The top entry stays on the stack after finish until removeActivity is called for it.
            BaseActivity activity = activityStack.lastElement();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类的activity
     */
    public void finishActivity(Class<?> cls) {
        if (activityStack == null) {
            return;
        }
        // 遍历副本，finishActivity 会从栈内移除
        for (BaseActivity activity : new ArrayList<>(activityStack)) {
            // Matching uses exact class equality, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }

        }
    }

    /**
     * 结束指定activity
     */
    public void finishActivity(BaseActivity activity) {
        if (activityStack != null && activity != null) {
            // 从栈内移除然后销毁
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 程序退出
     */
    public void appExit(Context context) {
        try {
            finishAllActivity();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // After every activity is finished, ActivityManager is asked to restart the package
            // and the process exits with status 0; any exception is printed and the method
            // returns.
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束所有的acitivity
     */
    public void finishAllActivity() {
        if (activityStack != null) {
            // Size is read once because nothing in the loop removes entries; the stack is cleared
            // only after every activity has been finished.
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                if (null != activityStack.get(i)) {
                    activityStack.get(i).finish();
                }
            }
            activityStack.clear();
        }
    }

    /**
     * 关闭除了各个桌面的界面
     */
    public void finishOnlyDeskTopActivity(boolean excludeTop) {
        LogUtils.e("cb", "finish");
        if (activityStack != null && activityStack.size() > 0) {
            int size = activityStack.size();
            BaseActivity topActivity = activityStack.get(size - 1);
            // Walks from the top down and stops at the first activity whose simple name contains
            // DeskTopActivity, which is kept. Example: with StudentDeskTopActivity, A, B from
            // bottom to top, excludeTop false finishes B then A, and true finishes only A. With no
            // desktop on the stack every activity is visited; when the top is a desktop nothing is
            // finished.
            for (int i = size - 1; i >= 0; i--) {
                BaseActivity activity = activityStack.get(i);
                if (activity != null) {
                    if (activity.getClass().getSimpleName().contains("DeskTopActivity")) {
                        break;
                    }
                    if (excludeTop && topActivity == activity) {
                        //排除最上层时保留栈顶界面
                        //这里不处理
                        HLog.e("cb", "顶层的不清除");
                    } else {
                        activity.finish();
                    }
                }
            }
        }

    }

    /**
     * 关闭除了各个桌面的界面
     */
    public void finishOnlyDeskTopActivity() {
        finishOnlyDeskTopActivity(false);
    }

    public Stack<BaseActivity> getActivityStack() {
        // Returns a copy, empty when no activity was ever added, so callers cannot change the
        // internal stack through it.
        Stack<BaseActivity> result = new Stack<>();
        if (activityStack != null) {
            result.addAll(activityStack);
        }
        return result;
    }
}
