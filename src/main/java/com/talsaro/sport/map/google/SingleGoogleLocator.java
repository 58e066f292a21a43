/*
 * Gets a single location fix with an address. It asks the fused location API for fast updates,
 * reverse-geocodes each fix on a background executor, gives the first finished result to the
 * listener, then stops updates. If the client is not connected yet, it connects first and requests
 * updates from the connect callback. Every failure is only logged, and the listener is then never
 * called.
 */
package com.talsaro.sport.map.google;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.location.LocationInfo;
import com.talsaro.sport.health.base.location.LocationProvider;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.util.ExecutorHolder;
import com.talsaro.sport.map.base.BindableTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class SingleGoogleLocator extends BindableTask implements LocationListener {
    private LocationRequest locationRequest;

    @Override
    protected void onAttached() {
        try {
            // When j() on the shared client is false, the code connects before requesting updates.
            // Any throwable is printed and locating does not start.
            if (!GoogleApiHelper.getInstance().getClient().j()) {
                connectGoogleApiAndLocate();
            } else {
                requestLocationUpdates();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        new GeocodeTask(this, location).executeOnExecutor(ExecutorHolder.executor);
    }

    private void notifyResult(LocationInfo location) {
        if (listener != null) {
            listener.onGelLocation(location, null);
            stopLocating();
        }
    }

    /**
     * listener is cleared before removal is tried, so tasks still running deliver nothing even if
     * removing the updates throws.
     */
    private void stopLocating() {
        listener = null;
        try {
            if (GoogleApiHelper.getInstance().getClient().j())
                LocationServices.FusedLocationApi.removeLocationUpdates(GoogleApiHelper.getInstance().getClient(), this);
        } catch (Throwable error) {
            LogHelper.error("SingleLocGMap", "stopLocation error: " + error.getMessage());
        }

    }

    private void connectGoogleApiAndLocate() {
        GoogleApiHelper.getInstance().connect(new LocationProvider.PrepareCallback() {
            @Override
            public void onPrepareFinished(boolean result, String message) {
                if (result) {
                    requestLocationUpdates();
                } else {
                    LogHelper.error("tryConnectGoogleApi", "tryConnectGoogleApi Error");
                }

            }
        });
    }

    private void requestLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.a(1000L);
        locationRequest.b(100L);
        locationRequest.a(100);
        try {
            // From API 23, both location permissions must be granted at runtime. If either is
            // missing, no updates are requested and nothing reports it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    LocationServices.FusedLocationApi.requestLocationUpdates(GoogleApiHelper.getInstance().getClient(), locationRequest, this);
                }
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(GoogleApiHelper.getInstance().getClient(), locationRequest, this);
            }
        } catch (Throwable error) {
            LogHelper.error("SingleLocGMap", "initLocaltionService error: " + error.getMessage());
        }
    }

    /**
     * Static, and holding the locator only weakly, so a pending geocode does not keep the locator
     * alive. If the locator is gone, the result is discarded.
     */
    private static class GeocodeTask extends AsyncTask<Void, Void, LocationInfo> {
        private final WeakReference<SingleGoogleLocator> ownerRef;
        private final Location location;

        public GeocodeTask(SingleGoogleLocator owner, Location location) {
            ownerRef = new WeakReference<>(owner);
            this.location = location;
        }

        // 在一个后台线程内解析地址
        protected LocationInfo geocodeInBackground(Void... params) {
            return reverseGeocode(location);
        }

        // 地址解析完成后，在主线程中将结果交给定位器
        protected void deliverResult(LocationInfo result) {
            SingleGoogleLocator owner = ownerRef.get();
            if (owner != null) {
                owner.notifyResult(result);
            }
        }

        @Override
        protected LocationInfo doInBackground(Void... params) {
            return geocodeInBackground(params);
        }

        @Override
        protected void onPostExecute(LocationInfo result) {
            deliverResult(result);
        }

        private LocationInfo reverseGeocode(Location location) {
            // Latitude and longitude are always filled in. The address fields and hasAddress are
            // set only when the geocoder returns a non-empty list whose first entry is non-null.
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.latitude = location.getLatitude();
            locationInfo.longitude = location.getLongitude();
            Geocoder geocoder = new Geocoder(AppContext.getContext());
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5); // 把经纬度变成真实地址，只用第一个
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (addresses != null && !addresses.isEmpty()) {
                if (addresses.get(0) != null) {
                    {
                        locationInfo.hasAddress = true;
                        locationInfo.province = addresses.get(0).getAdminArea(); // 获取省份，如广东省
                        locationInfo.postalCode = addresses.get(0).getPostalCode(); //获取邮编
                        locationInfo.countryName = addresses.get(0).getCountryName(); // 获取国家，例如中国
                    }
                }
            }
            return locationInfo;
        }
    }

}
