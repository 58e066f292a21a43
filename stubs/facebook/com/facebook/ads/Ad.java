// Stand-in for Facebook Audience Network's Ad (com.facebook.ads).
package com.facebook.ads;

/**
 * Only the placement id.
 */
public interface Ad {
    String getPlacementId();
}
