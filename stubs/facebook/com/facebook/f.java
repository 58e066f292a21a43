// Stand-in for the Facebook SDK's CallbackManager under its obfuscated name (com.facebook.f):
// passes activity results on; the stand-in login needs none.
package com.facebook;

import android.content.Intent;

/**
 * Results are never handled here: a() returns false.
 */
public interface f {
    /** onActivityResult */
    boolean a(int requestCode, int resultCode, Intent data);

    /** Factory */
    final class a_2 {
        /** create */
        public static f a() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
