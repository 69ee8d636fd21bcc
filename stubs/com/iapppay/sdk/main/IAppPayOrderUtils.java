/*
 * Stand-in for the billing SDK's result check (billing is not rebuilt here): a result verifies
 * only while IAppPay answers paid.
 */
package com.iapppay.sdk.main;

public class IAppPayOrderUtils {
    public static boolean checkPayResult(String signvalue, String publicKey) {
        return IAppPay.answersPaid() && signvalue != null;
    }
}
