package ws.norrifen.rsaeljwal.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Static helpers that create a new AsyncHttpClient for every request, so the timeouts set here
 * apply only to that one call and no client state is shared between requests.
 */
public class MyConnection {
    /**
     * Used for both the connect timeout and the socket read timeout; 90 * 1000 = 90000 ms. It is
     * not final, so a change here affects every method below.
     */
    private static  int TIME_OUT=90 * 1000; // 90 seconds in milliseconds

    /**
     * The library keeps only a weak reference to a response handler while its replies wait for
     * the main thread, so a handler nothing else holds could be collected and its replies
     * dropped. Each handler is held here, behind a forwarding one, until its finish arrives.
     */
    private static final Set<AsyncHttpResponseHandler> pending = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

    private static AsyncHttpResponseHandler held(final AsyncHttpResponseHandler handler) {
        AsyncHttpResponseHandler holder = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                handler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                handler.onSuccess(statusCode, headers, body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                handler.onFailure(statusCode, headers, body, error);
            }

            @Override
            public void onFinish() {
                pending.remove(this);
                handler.onFinish();
            }
        };
        pending.add(holder);
        return holder;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeouts have to be set on the underlying HttpClient params before the request is
        // sent, because the client starts the call right away.
        HttpConnectionParams.setConnectionTimeout(client.getHttpClient().getParams(),
                TIME_OUT);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(client.getHttpClient().getParams(), TIME_OUT);

        // Returns immediately; the result arrives through responseHandler.
        client.get(url, params, held(responseHandler));
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();

        HttpConnectionParams.setConnectionTimeout(client.getHttpClient().getParams(),
                TIME_OUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(client.getHttpClient().getParams(), TIME_OUT);

        client.post(url, params, held(responseHandler));
    }

    /**
     * Sends the JSON object as a UTF-8 request body with a JSON content type, not as form
     * parameters.
     */
    public static void postJSON(Context c,String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/json");

        HttpConnectionParams.setConnectionTimeout(client.getHttpClient().getParams(),
                TIME_OUT);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(client.getHttpClient().getParams(), TIME_OUT);

        // If UTF-8 encoding fails, entity stays null and the post is sent without a body.
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(params.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This StringEntity is built but never passed to the client; only the UTF-8 byte entity is
        // sent.
        StringEntity e = null;
        try {
            e=new StringEntity(params.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The Context is passed so that requests can be grouped or cancelled by context in the
        // library.
        client.post(c, url, entity, "application/json", held(responseHandler));
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getHttpClient().getParams(),
                TIME_OUT);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(client.getHttpClient().getParams(), TIME_OUT);
        client.get(url, held(responseHandler));
    }

}
