/*
 * Drives the task centre into the download-app list and checks that a tap pays only once the
 * package exists. Before the install, the tap opens a store page and the points stay at zero.
 * After a shadow install, the same tap pays 50 points, greys the button and marks the
 * market_progress row as drawn. Points and progress are reset first because the user row from
 * DeviceUser is the backend's own row.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.routes.IntegralRoutes;

/** J22: a download-app task opened from the task centre pays its points once the app is installed. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeVolumeTaskTest {

    @Test
    public void installedAppEarnsThePointsOnce() {
        Map<String, Object> user = DeviceUser.logIn();
        // Starting at zero makes the later 50 exactly the task's payout. The map is the live store
        // row, so this put changes what the server reports.
        user.put("integral", 0L);
        // Cleared so that a draw left by another test cannot make the row show as already done.
        Store.table("market_progress").clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHomeTask.class).putExtra("tag", 0);
        ActivityHomeTask centre = Robolectric.buildActivity(ActivityHomeTask.class, intent).setup().get();
        RecyclerView tasks = centre.findViewById(R.id.home_task_viewpager).findViewById(R.id.task_recycler);
        idleUntil(() -> tasks.getAdapter().getItemCount() == 4); // 3 daily tasks + the download-app row
        // Index 3 is the download-app row, after the three daily tasks.
        row(tasks, 3).findViewById(R.id.btn_complete).performClick();
        ActivityExchangeVolumeTask market = next(centre, ActivityExchangeVolumeTask.class);
        assertEquals("Try new apps", market.getTitle().toString());

        RecyclerView list = ((RefreshLoadMoreRecyclerView) market.findViewById(R.id.data_recycle)).getRecyclerView();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        TextView go = row(list, 0).findViewById(R.id.btn_complete);
        // not installed yet: the store page opens
        go.performClick();
        idleUntil(() -> shadowOf(market).peekNextStartedActivity() != null);
        Intent store = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/store/apps/details?id=com.example.stepbuddy", store.getDataString());
        assertEquals(0L, IntegralRoutes.pointsOf(user));

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.stepbuddy";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // Registers the package with the shadow package manager so the app's installed check finds
        // it. The same go view is then clicked again.
        shadowOf(market.getPackageManager()).installPackage(app);
        go.performClick();
        idleUntil(() -> market.getString(R.string.string_893).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50L, IntegralRoutes.pointsOf(user));
        // The row is looked up again after the payout, so the assertions see its current binding
        // rather than the view held in go.
        TextView done = row(list, 0).findViewById(R.id.btn_complete);
        assertEquals(market.getString(R.string.string_805), done.getText().toString());
        assertFalse(done.isEnabled());
        assertEquals(1, Store.select("market_progress", "user_id", user.get("id")).get(0).get("drawn"));
    }
}
