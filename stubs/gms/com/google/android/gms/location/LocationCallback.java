// Stand-in for Google Play services' LocationCallback (com.google.android.gms.location); the same
// callback as its obfuscated name d, which the location service takes.
package com.google.android.gms.location;

public abstract class LocationCallback extends d {
}
