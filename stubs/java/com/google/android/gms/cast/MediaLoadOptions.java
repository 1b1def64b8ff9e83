// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast), which the registry does not serve.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private final boolean autoplay;

    private MediaLoadOptions(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {
        private boolean autoplay = true;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay);
        }
    }
}
