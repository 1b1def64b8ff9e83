// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: what the device can do for an
// ad. The stand-in's device has no phone, so ads cannot dial.
package com.amazon.device.ads;

final class DeviceCapabilities {
    private DeviceCapabilities() {}

    static boolean supportsTel() {
        return false;
    }
}
