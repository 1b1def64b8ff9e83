// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), not served by the registry.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    /**
     * Unlike the real builder, this one has no setters, such as the under-age tag or debug
     * settings, so every request carries no settings.
     */
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
