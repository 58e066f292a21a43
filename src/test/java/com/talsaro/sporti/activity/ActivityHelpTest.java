/*
 * Checks the help screen's list and footer links. Row 0 opens the guide and row 1 opens the
 * app-store page. The last row shows a contact loaded from faq_contacts, and its copy button puts
 * the contact on the clipboard with a toast. The terms and privacy footers open the web screen
 * with a URL extra. The test registers a market: intent resolver with the package manager and
 * opens the screen with the flags the Me tab uses. It then taps each row and checks the intent
 * each one starts.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.web.WebActivityDetail_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** J38: the help page: guide, store update, the server's contacts (copied on tap), terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {
    /**
     * The Robolectric application, used for the package manager, the clipboard and activities
     * started outside the help screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rowsOpenGuideStoreAndLegalPagesAndContactsComeFromServer() {
        DeviceUser.logIn();
        // Cancels any toast a previous test left showing.
        ToastUtils.cancelToast();
        // Only the contacts table is cleared, so the screen's fourth row comes from the single row
        // inserted next.
        Store.table("faq_contacts").clear();
        Store.insert("faq_contacts", Store.row("name", "Email", "contact_name", "em", "info", "help@sport.example", "icon", ""));
        // Registering a resolving activity for a market: URI makes the package manager report that
        // a store app exists.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.market.example";
        market.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent().setData(Uri.parse("market://details?id=android.browser")), market);

        // what the Me tab's help row sends (ActivityBase.open)
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class,
                new Intent(app, ActivityHelp.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        RecyclerView list = help.findViewById(R.id.help_list);
        // Four rows; the contact from the server sits at position 3.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        TextView contact = row(list, 3).findViewById(R.id.item_title);
        assertEquals("help@sport.example", contact.getText().toString());
        row(list, 3).findViewById(R.id.item_help_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the contact's info field, not its name, on the clipboard.
        assertEquals("help@sport.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(help.getString(R.string.string_10000024), ShadowToast.getTextOfLatestToast());

        // The guide is started through the application context, so it is read from the
        // application's shadow, not the help screen's.
        row(list, 0).performClick();
        assertEquals(ActivityNewGuidance.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(list, 1).performClick();
        Intent store = shadowOf(help).getNextStartedActivity();
        // The store row builds a market details URI from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        help.findViewById(R.id.help_service_terms).performClick();
        Intent terms = shadowOf(help).getNextStartedActivity();
        // Both footers open WebActivityDetail_, passing the page in the open_url extra.
        assertEquals(WebActivityDetail_.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://www.sportapp.example/en/service_terms.html", terms.getStringExtra("open_url"));
        help.findViewById(R.id.help_service_sceret).performClick();
        assertEquals("https://www.sportapp.example/en/privacy_policy.html",
                shadowOf(help).getNextStartedActivity().getStringExtra("open_url"));
    }
}
