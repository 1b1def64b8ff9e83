// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: the Open Measurement SDK version
// whose script an ad loads.
package com.amazon.device.ads;

final class OmsdkSettings {
    static String version = "1.4.12";

    private OmsdkSettings() {}
}
