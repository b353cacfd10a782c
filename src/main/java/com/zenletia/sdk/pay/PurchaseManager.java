/*
 * Lazily created singleton. init connects Billing, and purchase hands a product id to Billing and
 * turns its answer into a saved state and a listener call. getPurchaseState reads that state back
 * from SdkSettings under the same per-product key.
 */
package com.zenletia.sdk.pay;

import com.zenletia.internal.sdk.base.SdkSettings;

import standin.Billing;

/**
 * Buys through the billing service and keeps what each purchase left: 3 bought, 2 deferred,
 * 0 nothing.
 */
public class PurchaseManager {
    private static PurchaseManager instance;
    private PurchaseListener listener;

    public static synchronized PurchaseManager getInstance() {
        if (instance == null) instance = new PurchaseManager();
        return instance;
    }

    /**
     * Connects to the billing service, which takes no purchase before.
     */
    public void init() {
        Billing.connect();
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void purchase(final String pid) {
        Billing.purchase(pid, answer -> {
            int state = answer == Billing.Answer.PAID ? 3 : answer == Billing.Answer.DEFERRED ? 2 : 0;
            // Only a nonzero state is saved, and before the listener check. A product bought
            // earlier therefore keeps 3 after a later canceled try, and states are kept even with
            // no listener set.
            if (state != 0) SdkSettings.getInstance().put("pay.state." + pid, state);
            if (listener == null) return;
            if (state == 3) {
                listener.onBuySuccess(pid);
            } else if (state == 2) {
                listener.onBuyDelay(pid);
            } else if (answer == Billing.Answer.FAILED) {
                listener.onBuyFailed(pid, null, "Billing is not connected.");
            } else {
                listener.onBuyCanceled(pid);
            }
        });
    }

    /**
     * 0 when nothing was ever saved for this id, which is also the state of a product only ever
     * canceled.
     */
    public int getPurchaseState(String pid) {
        Integer state = SdkSettings.getInstance().get("pay.state." + pid, Integer.class);
        return state == null ? 0 : state;
    }
}
