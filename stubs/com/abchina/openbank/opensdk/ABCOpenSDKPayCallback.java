// Stand-in for ABC bank pay SDK's callback (the SDK is served by no registry here).
package com.abchina.openbank.opensdk;

public interface ABCOpenSDKPayCallback {

    void paySuccess();

    void payCancel();

    void payFailure(ABCOpenSDKPayResult result);
}
