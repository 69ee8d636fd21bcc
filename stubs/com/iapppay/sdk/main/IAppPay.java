/*
 * Stand-in for the billing SDK's entry (billing is not rebuilt here). It takes no payment: every
 * payment answers unpaid, a failure code with its message. Only a test's own call to
 * setAnswerPaid makes it answer paid.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAIL = 1;

    private static boolean sAnswerPaid = false;

    /** For tests only: whether payments answer paid. */
    public static void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    static boolean answersPaid() {
        return sAnswerPaid;
    }

    public static void init(Activity activity) {
    }

    public static void startPay(Activity activity, String transdata, IPayResultCallback callback) {
        if (sAnswerPaid) {
            callback.onPayResult(PAY_SUCCESS, "stand-in:" + transdata, "支付成功");
        } else {
            callback.onPayResult(PAY_FAIL, null, "支付失败：计费服务不可用");
        }
    }
}
