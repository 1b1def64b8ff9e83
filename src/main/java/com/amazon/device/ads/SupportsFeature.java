/*
 * Builds the "supports" JSON feature: phone support comes from the device check, while the other
 * four are always false.
 */
package com.amazon.device.ads;

class SupportsFeature extends JsonFeature {
    SupportsFeature() {
        super("supports");
        try {
            this.json.put("tel", DeviceCapabilities.supportsTel());
            this.json.put("sms", false);
            this.json.put("calendar", false);
            this.json.put("storePicture", false);
            this.json.put("inlineVideo", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
