/*
 * Relays Android activity lifecycle callbacks to the activities themselves. Each callback checks
 * whether the activity implements the nested LifecycleCallbacks interface and, if it does, calls
 * its onStateChanged with one of the STATE_ constants; other activities are ignored. The monitor
 * keeps no per-activity state, so an activity learns only its own latest transition, in whatever
 * order the platform delivers the callbacks.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    
    private final static boolean DEBUG = false;
    
    /**
     * State codes passed to onStateChanged, distinct values 1 to 7; saving instance state gets its
     * own code, between paused and stopped, even though it reports a save rather than a new
     * lifecycle stage.
     */
    public final static int STATE_CRETED    =   1;
    public final static int STATE_STARTED   =   2;
    public final static int STATE_RESUMED   =   3;
    public final static int STATE_ONPAUSED  =   4;
    public final static int STATE_ONSAVED   =   5;
    public final static int STATE_STOPED    =   6;
    public final static int STATE_DESTROYED =   7;

    public ActivityMonitor() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(activity instanceof LifecycleCallbacks){
            ((LifecycleCallbacks)activity).onStateChanged(STATE_CRETED);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(activity instanceof LifecycleCallbacks){
            ((LifecycleCallbacks)activity).onStateChanged(STATE_STARTED);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(activity instanceof LifecycleCallbacks){
            ((LifecycleCallbacks)activity).onStateChanged(STATE_RESUMED);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(activity instanceof LifecycleCallbacks){
            ((LifecycleCallbacks)activity).onStateChanged(STATE_ONPAUSED);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(activity instanceof LifecycleCallbacks){
            ((LifecycleCallbacks)activity).onStateChanged(STATE_STOPED);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if(activity instanceof LifecycleCallbacks){
            ((LifecycleCallbacks)activity).onStateChanged(STATE_ONSAVED);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(activity instanceof LifecycleCallbacks){
            ((LifecycleCallbacks)activity).onStateChanged(STATE_DESTROYED);
        }

    }

    /**
     * Implemented by an activity that wants its own lifecycle transitions as int codes.
     */
    public interface LifecycleCallbacks{
        void onStateChanged(int state);
    }
}
