/*
 * Builds a Volley GET request that sends an api-version header, turns the response body into a
 * JSONMessage and hands it to the caller's listener. Volley calls getHeaders before sending and
 * parseNetworkResponse once bytes arrive. On success it calls deliverResponse with the parsed
 * object; parse failures go to the error listener as a ParseError. The retry policy is pinned to
 * fixed values whatever policy is supplied.
 */
package com.torsavik.cosmetology.bean;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AuthorGetRequest extends Request<JSONMessage> {
    private String authorization = "";
    private Response.Listener<JSONMessage> mListener;
    private String version;
    private Context context;


    public AuthorGetRequest(Context context, String url,
                            Response.Listener<JSONMessage> listener,
                            Response.ErrorListener errorListener,String api_version) {
        super(Request.Method.GET, url, errorListener);
        mListener = listener;
        version=api_version;
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() {
        Log.i("Author",authorization);
        // Built fresh on each call and holding only the api-version header, taken from the version
        // passed to the constructor.
        HashMap<String, String> headers = new HashMap<>();
        // 根据自己的接口情况来定制
        headers.put("api-version", version);

        return headers;
    }

    @Override
    public Response<JSONMessage> parseNetworkResponse(NetworkResponse response) {
        JSONMessage parsed = null;

        try {
            // Bytes are decoded with the charset named in the Content-Type header before fastjson
            // maps the text onto JSONMessage.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            parsed = JSON.parseObject(jsonString,JSONMessage.class);
            if (parsed.getError_code()!=null){
                parsed.getError_code();
            }
            // An error_code in the body does not make this a failure; the message still goes to
            // the success listener, with cache headers taken from the response.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // Any other failure, such as malformed JSON or a null parse result being dereferenced
            // above, is reported to the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * 设置接口请求超时时间和重连次数，忽略传入的策略
     */
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is overwritten: every request gets a 6000 ms timeout, 1 retry and
        // multiplier 1.0, so Volley adds 6000 × 1.0 and the retry waits 12000 ms.
        retryPolicy = new DefaultRetryPolicy(
                6000,
                1,
                1.0F);
        return super.setRetryPolicy(retryPolicy);
    }

    @Override
    public void deliverResponse(JSONMessage response) {
        // Reached only after a successful parse; the listener given to the constructor must not be
        // null.
        mListener.onResponse(response);
    }
}
