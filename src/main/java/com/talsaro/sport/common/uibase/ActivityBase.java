/*
 * Base activity that keeps a static list of live instances in creation order, reports lifecycle
 * steps to one optional global observer and tracks running and foreground flags. setContentView
 * gives every root view a fixed id so onDestroy can find it, detach drawable callbacks, release
 * ReleaseAble views and empty view groups recursively. onDestroy also runs observers added with
 * bindDestroyObserver and then drops them. Static helpers finish all or all but one tracked
 * activity, return the newest one, and start activities in a new task.
 */
package com.talsaro.sport.common.uibase;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talsaro.sport.R;
import com.talsaro.sport.common.base.OnDestroyObserver;
import com.talsaro.sport.common.base.ReleaseAble;
import com.talsaro.sport.health.util.ToastUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityBase extends FragmentActivity {

    /**
     * Only one observer at a time; setting a new one replaces the previous one, and null turns
     * notifications off.
     */
    private static ActivityObserver sActivityObserver;
    /**
     * Filled in onCreate and emptied in onDestroy, so the last entry is the most recently created
     * activity still alive.
     */
    private static ArrayList<ActivityBase> sActivities = new ArrayList<>();
    private boolean isRunning = false;
    private boolean isInForeground = false;
    private LinkedList<OnDestroyObserver> destroyObservers;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(com.jcminarro.philology.a_2.a.a(newBase)));
    }

    public interface ActivityObserver {
        public void onActivityResumed(ActivityBase activity);

        public void onActivityPaused(ActivityBase activity);

        public void onActivityCreated(ActivityBase activity);

        public void onActivityDestroyed(ActivityBase activity);
    }

    public static void setActivityObserver(ActivityObserver observer) {
        sActivityObserver = observer;
    }

    protected boolean isRunning() {
        return isRunning;
    }

    protected boolean isInForeground() {
        return isInForeground;
    }

    /*
     * Android framework callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions from the observer are printed here, whereas in onPause they propagate to the
        // framework.
        try{
            isInForeground = true;
            if (sActivityObserver != null) {
                sActivityObserver.onActivityResumed(this);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /*
     * Android framework callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
        if (sActivityObserver != null) {
            sActivityObserver.onActivityPaused(this);
        }
    }

    /**
     * open an activity in a new task.
     */
    public static void open(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // Starting with FLAG_ACTIVITY_NEW_TASK opens the target in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void open(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void openForResult(Activity activity, Class<?> cls, int requestCode) {
        Intent intent = new Intent(activity,cls);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void setContentView(View view) {
        if (view != null) {
            // The fixed id lets onDestroy find the root view later with findViewById.
            view.setId(R.id.ydroot_view);
        }
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view != null) {
            view.setId(R.id.ydroot_view);
        }
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated here rather than passed to super so the root view exists and can receive the id
        // before it is attached.
        View view =LayoutInflater.from(this).inflate(layoutResID,null);
        view.setId(R.id.ydroot_view);
        super.setContentView(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also set in onStart and cleared in onStop, so after onStop it stays false until the
        // activity restarts.
        isRunning = true;
        sActivities.add(this);
        if (sActivityObserver != null) {
            sActivityObserver.onActivityCreated(this);
        }
    }

    /**
     * Counts every tracked ActivityBase in the process, not only those in this task.
     */
    protected int activitiesCount() {
        return sActivities.size();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sActivityObserver != null) {
            sActivityObserver.onActivityDestroyed(this);
        }
        // Destroy observers run once each; clearing and nulling the list means a later
        // bindDestroyObserver starts a new list.
        sActivities.remove(this);
        if (destroyObservers != null) {
            for (OnDestroyObserver destroyObserver : destroyObservers) {
                destroyObserver.onDestroy();
            }
            destroyObservers.clear();
            destroyObservers = null;
        }

        unbindDrawables(findViewById(R.id.ydroot_view));

        if(this instanceof ReleaseAble ){
            ((ReleaseAble)this).release();
        }

        ToastUtils.cancelToast();
    }

    public static void closeAll() {
        // Iterates a copy because the list is cleared right after; finish only requests
        // destruction, so onDestroy's later remove finds nothing left.
        for (Activity activity : (ArrayList<Activity>)sActivities.clone()) {
            activity.finish();
        }
        sActivities.clear();
    }

    /**
     * Finishes every tracked activity except the given one, then leaves the list holding only that
     * one, adding it even if it was not tracked before.
     */
    public static void closeExpect(ActivityBase except) {
        for (Activity activity : (ArrayList<Activity>)sActivities.clone()) {
            if (except == activity) continue;
            activity.finish();
        }
        sActivities.clear();
        sActivities.add(except);
    }

    /**
     * The newest created activity still alive, which is not necessarily the resumed one.
     */
    public static ActivityBase getTopActivity() {
        if (sActivities.isEmpty()) return null;
        return sActivities.get(sActivities.size() - 1);

    }


    /**
     * 判断 MainActivity 实例是否还存在
     */
    public static boolean mainActivityExist(){
        if(!sActivities.isEmpty()){
            for(ActivityBase act : sActivities){
                final String name = act.getClass().getSimpleName();
                // Compares simple class names only, so a class named MainActivity in any package
                // counts while a subclass with another name does not.
                if(name.equals("MainActivity")){
                    return true;
                }
            }
        }

        return false;
    }

    public void bindDestroyObserver(OnDestroyObserver destroyObserver) {
        if (destroyObservers == null) {
            destroyObservers = new LinkedList<>();
        }
        destroyObservers.add(destroyObserver);
    }

    /**
     * Walks the tree depth first; a failure in one child is printed and the remaining children are
     * still processed.
     */
    public static void unbindDrawables(View view) {
        if(view == null)return;

        if (view.getBackground() != null) {
            // Clearing the callback drops the drawable's reference back to the view.
            view.getBackground().setCallback(null);
        }
        if(view instanceof ReleaseAble){
            ((ReleaseAble)view).release();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                try {
                    unbindDrawables( ((ViewGroup) view).getChildAt(i));
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
            // Adapter-backed groups such as AdapterView reject removeAllViews with
            // UnsupportedOperationException, which is ignored here.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException ignored) {

            }
        }
    }

    /**
     * True only when this package's process has importance exactly IMPORTANCE_BACKGROUND; other
     * importance levels, or a process absent from the list, give false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

}
