/*
 * Stand-in for the billing SDK's entry (billing is not rebuilt here). It takes no payment: every
 * payment answers unpaid, a failure code with its message. Only a test's own call to setAnswer
 * makes it answer otherwise.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAIL = 1;

    private static int sAnswer = PAY_FAIL;

    /** For tests only: the result code that payments answer with. */
    public static void setAnswer(int resultCode) {
        sAnswer = resultCode;
    }

    static boolean answersPaid() {
        return sAnswer == PAY_SUCCESS;
    }

    public static void init(Activity activity) {
    }

    public static void startPay(Activity activity, String transdata, IPayResultCallback callback) {
        if (sAnswer == PAY_FAIL) {
            callback.onPayResult(PAY_FAIL, null, "支付失败：计费服务不可用");
        } else {
            callback.onPayResult(sAnswer, "stand-in:" + transdata, "stand-in answer " + sAnswer);
        }
    }
}
