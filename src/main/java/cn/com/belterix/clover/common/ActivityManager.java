package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * The app's own stack of activities that joined it (addActivity): the last one added is the
 * current one, and a screen flow can be closed one step at a time, by class, or all at once.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null)
            instance = new ActivityManager();
        return instance;
    }

    /**
     * Puts the activity on top of the stack; an activity already on it is moved to the top.
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null)
            return;
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    /**
     * Takes the activity off the stack without finishing it.
     */
    public synchronized void removeActivity(Activity activity) {
        if (activity != null)
            activityStack.remove(activity);
    }

    /**
     * The activity added last, or null when the stack is empty.
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes the activity added last and takes it off the stack.
     */
    public void finishActivity() {
        finishActivity(currentActivity());
    }

    /**
     * Takes the activity off the stack and finishes it, if it is not finishing already.
     */
    public void finishActivity(Activity activity) {
        if (activity == null)
            return;
        synchronized (this) {
            activityStack.remove(activity);
        }
        if (!activity.isFinishing())
            activity.finish();
    }

    /**
     * Finishes every activity of this class on the stack.
     */
    public void finishActivity(Class<?> cls) {
        List<Activity> matches = new ArrayList<Activity>();
        synchronized (this) {
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls))
                    matches.add(activity);
            }
        }
        for (Activity activity : matches)
            finishActivity(activity);
    }

    /**
     * Finishes every activity on the stack and empties it.
     */
    public void finishAllActivity() {
        List<Activity> all;
        synchronized (this) {
            all = new ArrayList<Activity>(activityStack);
            activityStack.clear();
        }
        for (Iterator<Activity> it = all.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }
    }

    /**
     * Whether this app's process is the one the user currently sees.
     */
    public boolean isForeground(Context context) {
        if (context == null)
            return false;
        android.app.ActivityManager am = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return false;
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
            return false;
        String packageName = context.getPackageName();
        for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                return process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
