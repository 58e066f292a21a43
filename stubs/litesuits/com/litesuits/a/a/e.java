// Stand-in for LiteSuits' SafeTask under its obfuscated name (com.litesuits.a.a.e): a task whose
// background work and result handling may throw; an exception from the background part is
// handed to onPostExecuteSafely with a null result.
package com.litesuits.a.a;

public abstract class e<T> extends b_2<Object, Object, T> {
    private Exception error;

    protected abstract T doInBackgroundSafely() throws Exception;

    protected void onPostExecuteSafely(T result, Exception e) throws Exception {
    }

    @Override
    protected final T doInBackground(Object... params) {
        try {
            return doInBackgroundSafely();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(T result) {
        try {
            onPostExecuteSafely(result, error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
