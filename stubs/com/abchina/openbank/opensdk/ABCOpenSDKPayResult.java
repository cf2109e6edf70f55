// Stand-in for ABC bank pay SDK's result of a failed payment.
package com.abchina.openbank.opensdk;

public class ABCOpenSDKPayResult {

    public final String message;

    public ABCOpenSDKPayResult(String message) {
        this.message = message;
    }
}
