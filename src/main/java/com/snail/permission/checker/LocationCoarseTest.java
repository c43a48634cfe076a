/*
 * Infers coarse-location access from LocationManager state. It returns true if the enabled
 * providers include the network provider or the device lacks the network location feature;
 * otherwise it returns true only when the network provider is disabled.
 */
package com.snail.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.List;

/**
 * <p>If you need to access the user's imprecise location obtained from the mobile network positioning, call
 * {@link android.Manifest.permission#ACCESS_COARSE_LOCATION}</p>
 */
class LocationCoarseTest implements PermissionTest {

    private Context mContext;

    LocationCoarseTest(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean test() throws Throwable {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getProviders(true);
        if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)) {
            return true;
        }
        // Reaching this point means the network provider is absent from getProviders(true); if
        // isProviderEnabled still reports it enabled, the test returns false.
        return !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
