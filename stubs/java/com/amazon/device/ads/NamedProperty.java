// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: an MRAID property, a name with a value.
package com.amazon.device.ads;

abstract class NamedProperty {
    private final String name;

    NamedProperty(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    abstract String getValue();
}
