/*
 * Starts a new XmlDownloadTask for each call, always with reloadIfUnchanged set. The two entry
 * points differ only in whether the cache's timestamp is sent to the server.
 */
package com.jaldafen.radiofm;

/**
 * Refreshes the station catalogue from the catalogue server in the background. Either way the
 * catalogue is loaded again, and kXMLLoaded follows.
 */
public class XmlUpdater {

    /**
     * Downloads the catalogue if the server has a newer one than the cache, otherwise loads the
     * local one again.
     */
    public void reload() {
        start(false);
    }

    /**
     * Downloads the catalogue whatever the cache holds.
     */
    public void forceDownload() {
        start(true);
    }

    private void start(boolean force) {
        XmlDownloadTask task = new XmlDownloadTask();
        task.force = force;
        task.reloadIfUnchanged = true;
        // An AsyncTask can be executed only once, which is why every call builds its own task.
        task.execute();
    }
}
