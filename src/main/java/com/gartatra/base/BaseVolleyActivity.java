package com.gartatra.base;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

/**
 * Base of the screens that talk to the server: doPost sends a form POST with Volley and hands the
 * JSON answer, read by Gson into the given bean class, to the listener.
 */
public class BaseVolleyActivity extends Activity {

    private RequestQueue requestQueue;
    private final Gson gson = new Gson();

    /**
     * POSTs params as a form to url. The answer is read into clazz and given to listener; a failure
     * (network or an answer that is no such JSON) goes to errorListener.
     */
    protected <T> void doPost(final Class<T> clazz, String url, final Map<String, String> params,
                              final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T bean;
                try {
                    bean = gson.fromJson(response, clazz);
                } catch (JsonParseException e) {
                    errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
                if (bean == null) {
                    errorListener.onErrorResponse(new ParseError());
                    return;
                }
                listener.onResponse(bean);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A sync is no idempotent call: a timed-out POST is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
