/*
 * Receives the final outcome of a payment: success, or failure with a message.
 */
package net.ixleria.lib.pay.listener;

public interface PayCallback {
    void onPaySuccess();

    void onPayFailure(String errMsg);
}
