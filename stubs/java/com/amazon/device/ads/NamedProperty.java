// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// one MRAID property of an ad view: its name and its current value.
package com.amazon.device.ads;

abstract class NamedProperty {
    final String name;

    NamedProperty(String name) {
        this.name = name;
    }

    abstract String getValue();
}
