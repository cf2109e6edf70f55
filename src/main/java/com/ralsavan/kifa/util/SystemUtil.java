/*
 * Reads the device's IMEI through TelephonyManager.getDeviceId, which needs READ_PHONE_STATE at
 * runtime; the lint suppressions only silence the warnings.
 */
package com.ralsavan.kifa.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SystemUtil {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
