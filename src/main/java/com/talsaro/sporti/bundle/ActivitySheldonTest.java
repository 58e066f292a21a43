package com.talsaro.sporti.bundle;

import android.app.Activity;

/**
 * The developers' test page that MainActivity.onClickTest opens; it holds nothing of its own.
 */
public class ActivitySheldonTest extends Activity {
}
