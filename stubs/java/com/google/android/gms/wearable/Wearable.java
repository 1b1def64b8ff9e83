// Stand-in for the Wearable Data Layer (com.google.android.gms:play-services-wearable), not served by the
// registry. Its GoogleApiClient API connects at once; no watch is paired, so no node is connected.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Wearable {
    static final String LOCAL_NODE_ID = "local";

    private static final Api.ClientKey<LinkClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<WearableOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<LinkClient, WearableOptions>() {
                @Override
                public LinkClient buildClient(Context context, Looper looper, ClientSettings settings, WearableOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LinkClient(looper);
                }
            }, CLIENT_KEY);

    /**
     * Unlike the real NodeApi, which reports the nodes connected to the phone, this stub always
     * gives an empty list with a success status, at once.
     */
    public static final NodeApi NodeApi = client -> PendingResults.immediatePendingResult(new NodeApi.GetConnectedNodesResult() {
        @Override public List<Node> getNodes() { return Collections.emptyList(); }
        @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
    });

    private Wearable() {}

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient() {};
    }

    public static final class WearableOptions implements Api.ApiOptions.Optional {
    }

    /** The client GoogleApiClient holds for the link: it needs no Play services and connects at once. */
    private static final class LinkClient implements Api.Client {
        private final Looper looper;
        private boolean connected;

        LinkClient(Looper looper) {
            this.looper = looper;
        }

        /**
         * Unlike a real client, this one binds to no Play services: connect marks it connected at
         * once and reports success on its looper's next turn.
         */
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            new Handler(looper).post(() -> callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
        }
        @Override public void disconnect() { connected = false; }
        @Override public void disconnect(String reason) { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public String getLastDisconnectMessage() { return null; }
        @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}
        @Override public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {}
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {}
        @Override public boolean providesSignIn() { return false; }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean requiresSignIn() { return false; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    }
}
