/*
 * Sends string GET requests through Volley and maps each outcome to one of three callback methods.
 * All calls share one request queue, which is created on the first call from the application
 * context and kept in a static field.
 */
package com.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnolin.course.MyApplication;

public class HttpApiManager {

    public interface HttpApiResponseCallback {
        void onServerError();

        void onNetworkError();

        void onApiReponse(String json);
    }

    private static RequestQueue sQueue;

    /**
     * Sends a GET on the one request queue. A ServerError (an HTTP error status) goes to
     * onServerError, any other failure to onNetworkError.
     */
    public static void get(String url, final HttpApiResponseCallback callback) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(MyApplication.globalContext());
        }
        // Volley delivers both listeners on the main thread and calls only one of them per
        // request.
        sQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onApiReponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ServerError also covers 4xx replies, since ClientError extends it; timeouts and
                // refused connections go to onNetworkError.
                if (error instanceof ServerError) {
                    callback.onServerError();
                } else {
                    callback.onNetworkError();
                }
            }
        }));
    }
}
