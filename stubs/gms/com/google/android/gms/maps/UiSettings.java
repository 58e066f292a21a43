// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the map's gesture and
// control switches, kept as set (obfuscated setters a..g).
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Switches are stored only and nothing reads them, whereas the real settings turn gestures and
     * controls on or off.
     */
    private final boolean[] flags = new boolean[7];

    private void set(int index, boolean enabled) {
        flags[index] = enabled;
    }

    public void a(boolean enabled) {
        set(0, enabled);
    }

    public void b(boolean enabled) {
        set(1, enabled);
    }

    public void c(boolean enabled) {
        set(2, enabled);
    }

    public void d(boolean enabled) {
        set(3, enabled);
    }

    public void e(boolean enabled) {
        set(4, enabled);
    }

    public void f(boolean enabled) {
        set(5, enabled);
    }

    public void g(boolean enabled) {
        set(6, enabled);
    }
}
