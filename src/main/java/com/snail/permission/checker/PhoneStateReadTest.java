/*
 * Infers phone-state access from whether telephony identifiers can be read. Devices without the
 * telephony feature, and those reporting PHONE_TYPE_NONE, pass without any read, and exceptions
 * from the TelephonyManager getters propagate out of test.
 */
package com.snail.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * <p>If you need to access the phone's character, call {@link android.Manifest.permission#READ_PHONE_STATE}.</p>
 */
class PhoneStateReadTest implements PermissionTest {

    private Context mContext;

    PhoneStateReadTest(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean test() throws Throwable {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        }
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephonyManager.getPhoneType();
        if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
            // A non-empty device id passes. An empty one passes only if the subscriber id is
            // non-empty, so both being empty gives false.
            String deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                String subscriberId = telephonyManager.getSubscriberId();
                return !TextUtils.isEmpty(subscriberId);
            }
        }
        return true;
    }
}
