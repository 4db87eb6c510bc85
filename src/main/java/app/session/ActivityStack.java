/*
 * Keeps one process-wide list of live activities, in the order they were pushed. Callers push on
 * creation and pop on destruction, and can look up an activity by its class.
 */
package app.session;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    public Stack<Activity> activities = new Stack<>();

    private ActivityStack() {

    }

    /**
     * Lazily creates the single instance, locking only when none exists yet.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * 出栈
     */
    public void pop(Activity activity) {
        // Removes only the first matching entry; null or unknown activities are ignored.
        if (activity != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * 返回指定activity
     *
     * @param cls 要返回的Activity
     */
    public Activity getActivity(Class<?> cls) {
        if (activities != null) {
            for (Activity activity : activities) {
                // Exact class match, so a subclass of cls is not returned; the earliest pushed
                // match wins.
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }
}
