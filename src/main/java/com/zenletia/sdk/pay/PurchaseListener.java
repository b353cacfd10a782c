/*
 * Outcome of one PurchaseManager.purchase, keyed by the product id.
 */
package com.zenletia.sdk.pay;

public interface PurchaseListener {
    void onBuySuccess(String pid);

    void onBuyFailed(String pid, Throwable t, String msg);

    void onBuyDelay(String pid);

    void onBuyCanceled(String pid);
}
