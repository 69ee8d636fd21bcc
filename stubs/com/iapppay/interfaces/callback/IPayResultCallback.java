/*
 * Stand-in for the billing SDK's result callback (billing is not rebuilt here).
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
