package com.ipay;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;

/**
 * The app's entry to the billing SDK.
 */
public class IpayInterface {

    public static void ipayInit(Activity activity) {
        IAppPay.init(activity);
    }

    /**
     * Starts the payment of a course's charge, in yuan; the result goes to the callback.
     */
    public static void startPayForCourse(Activity activity, IPayResultCallback callback, int charge) {
        IAppPay.startPay(activity, "{\"price\":" + charge + "}", callback);
    }
}
