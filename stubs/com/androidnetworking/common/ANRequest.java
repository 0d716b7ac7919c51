// Stand-in for Fast Android Networking's request and its builders, which no registry serves. It
// sends real HTTP through OkHttp off the main thread and calls the listener on the main thread;
// an answer that is not 2xx, a failed connection or a body that does not parse reaches onError.
// Requests run in the order they are sent, whatever their priority.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private final String method;
    private final HttpUrl.Builder url;
    private final Headers.Builder headers = new Headers.Builder();
    private final FormBody.Builder body = new FormBody.Builder();

    public ANRequest(String method, String url) {
        this.method = method;
        this.url = HttpUrl.get(url).newBuilder();
    }

    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest addHeaders(String key, String value) {
        headers.add(key, value);
        return this;
    }

    public ANRequest addQueryParameter(String key, String value) {
        url.addQueryParameter(key, value);
        return this;
    }

    public ANRequest addQueryParameter(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet())
            addQueryParameter(param.getKey(), param.getValue());
        return this;
    }

    public ANRequest addBodyParameter(String key, String value) {
        body.add(key, value);
        return this;
    }

    /**
     * In this stub, build() returns the same object, so one ANRequest serves as both builder and
     * request. In the library, get() and post() return separate builder types, and their build()
     * creates the ANRequest.
     */
    public ANRequest build() {
        return this;
    }

    public void getAsString(StringRequestListener listener) {
        send((response, text) -> listener.onResponse(text), listener::onError);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send((response, text) -> listener.onResponse(new JSONObject(text)), listener::onError);
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        send((response, text) -> listener.onResponse(new JSONArray(text)), listener::onError);
    }

    public void getAsOkHttpResponseAndString(OkHttpResponseAndStringRequestListener listener) {
        send(listener::onResponse, listener::onError);
    }

    private interface Delivery {
        void deliver(Response response, String text) throws JSONException;
    }

    private void send(Delivery delivery, Consumer<ANError> onError) {
        Request request = new Request.Builder().url(url.build()).headers(headers.build())
                .method(method, method.equals("POST") ? body.build() : null).build();
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> onError.accept(new ANError("connectionError", null, null, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                main.post(() -> {
                    if (!response.isSuccessful()) {
                        onError.accept(new ANError("responseFromServerError", text, response, null));
                        return;
                    }
                    try {
                        delivery.deliver(response, text);
                    } catch (JSONException e) {
                        onError.accept(new ANError("parseError", text, response, e));
                    }
                });
            }
        });
    }
}
