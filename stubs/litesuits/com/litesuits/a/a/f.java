// Stand-in for LiteSuits' SimpleTask under its obfuscated name (com.litesuits.a.a.f): an
// AsyncTask whose doInBackground takes no parameters.
package com.litesuits.a.a;

public abstract class f<T> extends b_2<Object, Object, T> {
    protected abstract T doInBackground();

    @Override
    protected final T doInBackground(Object... params) {
        return doInBackground();
    }
}
