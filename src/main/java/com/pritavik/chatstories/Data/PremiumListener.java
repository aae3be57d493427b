/*
 * Callbacks for price data, completed purchases and billing errors.
 */
package com.pritavik.chatstories.Data;

public abstract class PremiumListener {
    public abstract void onData(String data);
    public abstract void onPurchaseCompleted();
    public abstract void onError();
}
