/*
 * Infers fine-location access from LocationManager state. It returns true if the GPS or passive
 * provider is among the enabled providers, or if the device lacks the GPS feature; otherwise it
 * returns true only when the GPS provider is disabled.
 */
package com.snail.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.List;

/**
 * <p>If you need to access the user's precise location using the GPS satellite, call
 * {@link android.Manifest.permission#ACCESS_FINE_LOCATION}.</p>
 */
class LocationFineTest implements PermissionTest {

    private Context mContext;

    LocationFineTest(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean test() throws Throwable {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getProviders(true);
        if (!providerList.contains(LocationManager.GPS_PROVIDER)
                && !providerList.contains(LocationManager.PASSIVE_PROVIDER)) {
            if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                return true;
            }
            // Here neither GPS nor passive appears in getProviders(true); if GPS is still reported
            // as enabled, the test returns false.
            return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return true;
    }
}
