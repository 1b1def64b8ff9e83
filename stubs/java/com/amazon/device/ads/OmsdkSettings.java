// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// the Open Measurement settings: the version of its scripts' path.
package com.amazon.device.ads;

final class OmsdkSettings {
    static String version = "1.0.0";

    private OmsdkSettings() {
    }
}
