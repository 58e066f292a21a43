// Stand-in for Philology under its obfuscated name (com.jcminarro.philology.a): a = the instance,
// a(Context) = wrap.
package com.jcminarro.philology;

import android.content.Context;
import android.content.ContextWrapper;

public final class a_2 {
    /** INSTANCE */
    public static final a_2 a = new a_2();

    private a_2() {
    }

    /** wrap */
    public ContextWrapper a(Context base) {
        return Philology.INSTANCE.wrap(base);
    }
}
