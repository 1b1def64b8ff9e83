// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// what the device can do for an ad. The stand-in device has no telephony.
package com.amazon.device.ads;

final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    static boolean supportsTel() {
        return false;
    }
}
