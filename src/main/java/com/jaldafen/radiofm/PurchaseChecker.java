/*
 * Checks on a background thread whether the Wearable API reports any connected node that is
 * nearby, and if so sets the static hasPurchase flag to true. Nothing in this class sets the flag
 * back to false.
 */
package com.jaldafen.radiofm;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public abstract class PurchaseChecker {
    static boolean hasPurchase = false;
    public static void checkPurchases(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(Shared.currentContext)
                        .addApi(Wearable.API)
                        .build();
                mGoogleApiClient.connect();
                // await blocks until the node list arrives, which is why this work runs on its own
                // thread rather than on the caller's.
                NodeApi.GetConnectedNodesResult result = (NodeApi.GetConnectedNodesResult) Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                if (result.getStatus().isSuccess()){
                    for (Node entry: (List<Node>) result.getNodes()) {
                        if(entry.isNearby()){
                            hasPurchase = true;
                        }
                    }
                }
            }
        }).start();
    }
}
