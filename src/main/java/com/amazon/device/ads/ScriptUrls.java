/*
 * Holds the script file names and builds the host path each script loads from, always ending in a
 * slash. enabled starts false and nothing here changes it.
 */
package com.amazon.device.ads;

public abstract class ScriptUrls {
    private static boolean enabled = false;
    private static String baseUrl = null;
    private static String[] scriptNames = {"aps-mraid.js", "dtb-m.js", "omsdk-v1.js"};

    public static boolean isEnabled() {
        return enabled;
    }

    static String getScriptUrl(String scriptName) {
        String url = baseUrl;
        if (url == null) {
            url = "c.amazon-adsystem.com/";
        }
        // For the omsdk script, the base is replaced by a versioned path, and the slash is added
        // below.
        if ("omsdk-v1.js".equals(scriptName)) {
            url = "video-player.aps.amazon-adsystem.com/static/omsdk/" + OmsdkSettings.version;
        }
        if (!url.endsWith("/")) {
            return url + "/";
        }
        return url;
    }

    static String[] getScriptNames() {
        return scriptNames;
    }
}
