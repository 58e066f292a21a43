// Stand-in for Facebook Audience Network's AdSize (com.facebook.ads).
package com.facebook.ads;

/**
 * Only BANNER_HEIGHT_50 is defined here.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
