/*
 * Checks that the proxy classes pass calls through to the stub they wrap. An anonymous
 * AdListenerStub records each callback as a string, and four calls made through AdListenerProxy
 * must appear in order with their arguments. A second stub returns fixed reasons, and the test
 * reads them back through MuteReasonProxy, both directly and through MuteReasonHolder.
 */
package app.velmeto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Calls made on a proxy reach the listener behind the stub, arguments and replies included. */
@RunWith(RobolectricTestRunner.class)
public class AdListenerStubTest {

    @Test
    public void proxyCallsReachTheListener() throws Exception {
        List<String> calls = new ArrayList<>();
        AdListenerStub stub = new AdListenerStub() {
            @Override public void onAdLoaded() { calls.add("loaded"); }
            @Override public void onAdFailedToLoad(int errorCode) { calls.add("failed " + errorCode); }
            @Override public void onAdLoadedNotify() { calls.add("loaded notify"); }
            @Override public void onAdSwipeGestureClicked() { calls.add("swipe"); }
            @Override public void onAdClickedNotify() { calls.add("click"); }
            @Override public void onAdClosed() { calls.add("closed"); }
            @Override public void onAdOpened() { calls.add("opened"); }
            @Override public void onAdImpression(AdResponseParcel response) {
                // Records all three fields of the parcel, so a field that is lost or swapped
                // changes the string.
                calls.add("impression " + response.code + " " + response.message + " " + response.domain);
            }
            @Override public void onAdMuted() { calls.add("muted"); }
        };
        AdListener proxy = new AdListenerProxy(stub);

        proxy.onAdLoaded();
        proxy.onAdFailedToLoad(3);
        proxy.onAdImpression(new AdResponseParcel(1, "sin relleno", "ads"));
        proxy.onAdClosed();

        // Comparing the whole list also checks the order and that no other callback ran.
        assertEquals(List.of("loaded", "failed 3", "impression 1 sin relleno ads", "closed"), calls);
    }

    @Test
    public void proxyReadsTheStubsReply() throws Exception {
        MuteReasonStub stub = new MuteReasonStub() {
            @Override public String getFirstReason() { return "No me interesa"; }
            @Override public String getSecondReason() { return "Repetitivo"; }
        };
        MuteReasonInterface proxy = new MuteReasonProxy(stub);

        // MuteReasonHolder's toString is expected to give the first reason, read through the
        // proxy.
        assertEquals("No me interesa", new MuteReasonHolder(proxy).toString());
        assertEquals("Repetitivo", proxy.getSecondReason());
    }
}
