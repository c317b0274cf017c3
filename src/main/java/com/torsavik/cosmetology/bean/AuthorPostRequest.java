/*
 * Builds a Volley POST request that sends an api-version header and the caller's map as form
 * parameters, then parses the JSON reply into a JSONMessage for the listener. A returned
 * error_code is logged but still delivered as a success. Decoding or parsing failures reach the
 * error listener as a ParseError. Timeout and retry count are fixed in code rather than taken from
 * the caller.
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

/**
 * Description: POST请求到该接口获取数据，格式为JSON
 * 返回的错误码会写入日志
 */

public class AuthorPostRequest extends Request<JSONMessage> {
    private Context context;
    private String version;
    private Response.Listener<JSONMessage> mListener;
    /**
     * Form fields for the body; Volley URL-encodes them through getParams, and a null or empty map
     * sends no body.
     */
    private Map<String, String> mMap;

    public AuthorPostRequest(Context context, String url,
                             Response.Listener<JSONMessage> listener,
                             Response.ErrorListener errorListener,
                             Map<String, String> map,String api_version) {
        super(Method.POST, url, errorListener);
        this.context = context;
        version=api_version;
        mListener = listener;
        mMap = map;
    }


    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call, holding only the api-version header.
        HashMap<String, String> headers = new HashMap<>();
        // 根据自己的接口情况来定制
        headers.put("api-version", version);
        return headers;
    }


    @Override
    public Map<String, String> getParams() {
        return mMap;
    }

    /**
     * 设置接口请求超时时间，不重连
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        // Volley reads the policy and timeout through this getter, so this one governs: a single
        // 6000 ms attempt with no retry, and the policy stored by setRetryPolicy is not consulted.
        return new DefaultRetryPolicy(
                6000,
                0,
                1.0F);
    }

    @Override
    public Response<JSONMessage> parseNetworkResponse(NetworkResponse response) {
        JSONMessage parsed = null;

        try {
            // The charset comes from the Content-Type header; fastjson then maps the text onto
            // JSONMessage.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            parsed = JSON.parseObject(jsonString,JSONMessage.class);
            // A present error_code is written to the error log and the message is still returned
            // as a success; a null parse result throws here and lands in the generic catch.
            if (parsed.getError_code()!=null){
                String error_code=parsed.getError_code();
                Log.e("parseNet>error_code",error_code);
            }


            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Overwrites any passed policy with 6000 ms and 1 retry, but getRetryPolicy above returns
        // its own policy rather than this stored one.
        retryPolicy = new DefaultRetryPolicy(
                6000,
                1,
                1.0F);
        return super.setRetryPolicy(retryPolicy);
    }

    @Override
    public void deliverResponse(JSONMessage response) {
        // Runs after a successful parse, including replies that carried an error_code.
        mListener.onResponse(response);
    }

}
