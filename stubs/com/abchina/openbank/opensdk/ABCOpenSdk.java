// Stand-in for ABC bank's pay SDK, a billing service: every order answers unpaid (payFailure);
// only a test's own call to setAnswerForTest makes it answer paid or cancelled.
package com.abchina.openbank.opensdk;

import android.app.Activity;

import java.util.Map;

public class ABCOpenSdk {

    public enum Answer { UNPAID, PAID, CANCELLED }

    private static Answer answer = Answer.UNPAID;

    public static void setAnswerForTest(Answer testAnswer) {
        answer = testAnswer;
    }

    public static void callPay(Activity activity, Map<String, String> order, ABCOpenSDKPayCallback callback) {
        if (answer == Answer.PAID) {
            callback.paySuccess();
        } else if (answer == Answer.CANCELLED) {
            callback.payCancel();
        } else {
            callback.payFailure(new ABCOpenSDKPayResult("unpaid"));
        }
    }
}
