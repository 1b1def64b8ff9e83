package com.jaldafen.radiofm;

import java.util.List;

/**
 * Sets hasPurchase on a background thread. A caller reading it right after checkPurchases may
 * still see false.
 */
public abstract class PurchaseChecker {
    /**
     * Only ever set to true in this class and never reset.
     */
    static boolean hasPurchase = false;
    public static void checkPurchases(){
        // The client calls below run on their own thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                g4.f_2 mGoogleApiClient = new g4.f_2.a_2(Shared.currentContext)
                        .a(N4.m_2.f)
                        .b();
                mGoogleApiClient.d();
                N4.l_2.a_2 result = (N4.l_2.a_2) N4.m_2.d.a(mGoogleApiClient).c();
                if (result.Z().q0()){
                    for (N4.k_2 entry: (List<N4.k_2>) result.N()) {
                        if(entry.b()){
                            hasPurchase = true;
                        }
                    }
                }
            }
        }).start();
    }
}
