/*
 * Asks a backend endpoint for the three values a video session needs and reports them, or a
 * failure, to the Listener given to the constructor. Each call builds one Volley request and
 * queues it, and Volley delivers the reply on the main thread.
 */
package me.belmemex.belmemex_bot;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a video session's apiKey, sessionId and token from the backend and hands them to the
 * listener.
 */
public class WebServiceCoordinator {
    private final Context context;
    private final Listener delegate;

    public WebServiceCoordinator(Context context, Listener delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void fetchSessionConnectionData(String sessionInfoUrlEndpoint) {
        // A null request body makes this a GET to the given URL.
        JsonObjectRequest request = new JsonObjectRequest(sessionInfoUrlEndpoint, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply missing apiKey, sessionId or token throws JSONException, which is
                    // reported through the same error callback as network failures.
                    delegate.onSessionConnectionDataReady(response.getString("apiKey"),
                            response.getString("sessionId"), response.getString("token"));
                } catch (JSONException e) {
                    delegate.onWebServiceCoordinatorError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                delegate.onWebServiceCoordinatorError(error);
            }
        });
        // Each call creates a new request queue rather than sharing one.
        Volley.newRequestQueue(context).add(request);
    }

    public interface Listener {
        void onSessionConnectionDataReady(String apiKey, String sessionId, String token);

        void onWebServiceCoordinatorError(Exception error);
    }
}
