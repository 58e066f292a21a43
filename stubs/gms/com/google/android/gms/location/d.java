// Stand-in for Google Play services' LocationCallback under its obfuscated name
// (com.google.android.gms.location.d): told of each batch of fixes.
package com.google.android.gms.location;

public abstract class d {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
