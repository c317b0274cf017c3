/*
 * Sends asynchronous HTTP requests through one lazily created shared OkHttpClient: a form POST, a
 * JSON POST, a GET and a multipart file upload. Each method builds a Request and enqueues it, so
 * results reach the given Callback on OkHttp's worker threads rather than the caller's thread.
 */
package com.torsavik.cosmetology.utils;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {
    private static OkHttpClient client;

    /**
     * The outer null check skips the lock once the client exists. The inner check stops two
     * threads that both saw null from creating two clients.
     */
    public static OkHttpClient getInstance() {
        if (client == null) {
            synchronized (OkHttpUtils.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }
    public static void doPost(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // Each map entry becomes one URL-encoded form field, in the map's iteration order.
        for (String key : params.keySet()){
            formBodyBuilder.add(key, params.get(key));
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBodyBuilder.build())
                .build();
        getInstance().newCall(request).enqueue(callback);
    }
    public static void doPost(String url, String json, Callback callback) {
        // The charset in the media type makes OkHttp encode the JSON string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        getInstance().newCall(request).enqueue(callback);
    }
    public static void doGet(String url, Callback callback) {
        // Without a body or method call, the builder defaults to GET.
        Request request = new Request.Builder()
                .url(url)
                .build();
        getInstance().newCall(request).enqueue(callback);
    }
    /** 上传图片的客户端 请求
     * @param path 文件路径
     * @param fieldName  字段名
     * @param url   地址
     * */
    public static void doFile(String url,String path,String fieldName,Callback callback){
        //1、将图片封装成RequestBoby
        MediaType imgType = MediaType.parse(judgeType(path));//得到图片类型
        // The part is named fieldName and carries the file's own name.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fieldName,new File(path).getName(),RequestBody.create(imgType,new File(path)))
                .build();
        //2、创建一个请求
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID YOUR_CLIENT_ID")
                .url(url)
                .post(body)
                .build();
        //3、得到Call对象，并返回Callback，通过Callback返回数据
        getInstance().newCall(request).enqueue(callback);
    }
    /**
     * 根据路径判断图片类型
     * @param path 路径
     * @return 返回文件类型
     * */
    private static String judgeType(String path){
        //获取文件类型映射表
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        //将文件名交给映射表，得到类型
        String type = fileNameMap.getContentTypeFor(path);
        // getContentTypeFor guesses from the file name and returns null for an unrecognized
        // extension. That case falls back to a generic binary type so the multipart part still
        // gets a media type.
        if(type==null){
            type = "application/octet-stream";  //任意类型的二进制流
        }
        return type;
    }
}
