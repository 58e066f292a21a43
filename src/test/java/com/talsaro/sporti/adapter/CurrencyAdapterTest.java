/*
 * Checks that CurrencyAdapter writes each CurrencyInfo's displayName into the currency_name view
 * of its own row, in list order. The RecyclerView gets a LinearLayoutManager, the adapter, two
 * items and an activity to live in, and is then measured and laid out by hand so child views exist
 * to inspect.
 */
package com.talsaro.sporti.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.appconfig.CurrencyInfo;
import com.talsaro.sporti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CurrencyAdapterTest {

    /**
     * Only displayName is set; binding is expected to need nothing else.
     */
    private static CurrencyInfo currency(String name) {
        CurrencyInfo info = new CurrencyInfo();
        info.displayName = name;
        return info;
    }

    @Test
    public void bindsOneRowPerCurrencyInARecyclerView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CurrencyAdapter adapter = new CurrencyAdapter();
        list.setAdapter(adapter);
        adapter.setNewData(Arrays.asList(currency("Rupiah"), currency("Dollar")));
        activity.setContentView(list);
        // Raw ints as measure specs carry no mode bits, which MeasureSpec reads as UNSPECIFIED;
        // the layout then gives the list 1920 pixels, room for both rows.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        assertEquals("Rupiah", ((TextView) list.getChildAt(0).findViewById(R.id.currency_name)).getText().toString());
        assertEquals("Dollar", ((TextView) list.getChildAt(1).findViewById(R.id.currency_name)).getText().toString());
    }
}
