// Stand-in for Philology's ViewPump interceptor (com.jcminarro.philology): a TextView inflated
// with a text or hint from resources shows the repository's text for it when there is one.
package com.jcminarro.philology;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

import java.util.Locale;

public final class PhilologyInterceptor implements Interceptor {
    public static final PhilologyInterceptor INSTANCE = new PhilologyInterceptor();
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private PhilologyInterceptor() {
    }

    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        AttributeSet attrs = result.attrs();
        if (view instanceof TextView && attrs != null) {
            TextView textView = (TextView) view;
            CharSequence text = lookup(textView, attrs.getAttributeResourceValue(ANDROID, "text", 0));
            if (text != null) {
                textView.setText(text);
            }
            CharSequence hint = lookup(textView, attrs.getAttributeResourceValue(ANDROID, "hint", 0));
            if (hint != null) {
                textView.setHint(hint);
            }
        }
        return result;
    }

    private static CharSequence lookup(TextView view, int id) {
        if (id == 0) {
            return null;
        }
        Resources res = view.getResources();
        Locale locale = res.getConfiguration().getLocales().get(0);
        f repository = Philology.INSTANCE.repositoryFor(locale);
        if (repository == null) {
            return null;
        }
        try {
            return repository.a(res.getResourceEntryName(id));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
