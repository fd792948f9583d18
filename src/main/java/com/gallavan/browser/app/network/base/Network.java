/*
 * Base class for app HTTP requests: subclasses set path, default params, method and host, then a
 * caller invokes requestData. requestData merges the caller's params, builds a URL-encoded query
 * or form body, and enqueues the call on OkHttp. The async callback sorts the outcome into
 * cancelled, no connection, cannot connect or success, and calls the matching protected hook.
 * userInfo is echoed unchanged to every hook, and mUrl and call hold only the most recent request.
 */
package com.gallavan.browser.app.network.base;

import com.gallavan.browser.app.tool.LogTools;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class Network {
    public enum State {
        NoConnection,           // 无法连接网络
        CannotConnect,          // 无法与服务器网络链接
        Success,                // 网络链接成功
        Cancelled               // 请求被取消
    }
    public enum Host {
        App("http://app.shopcompare.example"),
        WWW("http://www.shopcompare.example"),
        Browser("http://browser.shopcompare.example"),
        Mobile("http://mobile.shopcompare.example"),
        Beta4("http://beta4.shopcompare.example"),
        Alpha4("http://alpha4.shopcompare.example");
        private String host;
        Host(String host) {
            this.host = host;
        }
        @Override
        public String toString() {
            return this.host;
        }
    }
    public enum Method {
        Get,
        Post
    }
    protected String path;      // 对应按照api路径地址
    protected Map<String, String> params;
    protected Method method = Method.Get;
    /**
     * Unless a subclass changes them, requests are GET against the App host.
     */
    protected Host host = Host.App;

    public void requestData(Map<String, String> params) {
        // A null map sends the subclass defaults unchanged.
        if (params != null) this.detectParams(params);
        if (method == Method.Get) requestDataGet();
        else if (method == Method.Post) requestDataPost();
        else return;

    }

    /**
     * Copies into the same params map, so a value set in one call stays for later calls until its
     * key is overwritten.
     */
    private void detectParams(Map<String, String> _params) {
        Iterator<Map.Entry<String, String>> iter = _params.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            this.params.put(e.getKey(), e.getValue());
        }
    }

    private String buildRequestURL() {
        String url = "";
        url += this.host.toString();
        url += this.path;
        return url;
    }

    /**
     * Returns null when there are no params; otherwise it returns key=value pairs, each followed
     * by '&', e.g. {q: "a b"} gives "q=a+b&". Pair order follows the map's iteration, and an
     * unsupported charset leaves the value raw.
     */
    private String buildRequestData(String encode) {
        String data = null;
        if (this.params == null || this.params.isEmpty()) return data;
        data = "";
        Iterator<Map.Entry<String, String>> iter = this.params.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            try {
                data += e.getKey() + "=" + URLEncoder.encode(e.getValue(), encode) + "&";
            } catch (UnsupportedEncodingException exGBK) {
                data += e.getKey() + "=" + e.getValue() + "&";
            }
        }
        return data;
    }

    private void requestDataGet() {
        OkHttpClient client = new OkHttpClient();
        String url = buildRequestURL();
        String params = buildRequestData("UTF-8");
        if (params != null && !params.isEmpty()) url = url + "?" + params;
        LogTools.i("Network Request URL", url);
        mUrl = url;
        Request request = new Request.Builder().url(url).build();
        createCall(client, request);
    }

    private void requestDataPost() {
        // The body is URL-encoded in GBK to match the charset declared in this content type.
        MediaType formType = MediaType.parse("application/x-www-form-urlencoded; charset=GBK");
        OkHttpClient client = new OkHttpClient();
        String url = buildRequestURL();
        String params = buildRequestData("GBK");
        if (params == null || params.isEmpty()) params = "";
        LogTools.i("Network Request URL", url);
        mUrl = url;
        RequestBody body = RequestBody.create(formType, params);
        Request request = new Request.Builder().url(url).post(body).build();
        createCall(client, request);
    }

    private void createCall(OkHttpClient client, Request request) {
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Cleared first, so cancelCall does nothing once a response or failure has
                // arrived.
                call = null;

                // Only an exception whose text is exactly this canceled message counts as a
                // cancel; any other I/O failure is reported as no connection.
                if(e.toString().equals("java.io.IOException: Canceled")){
                    networkCancelled(userInfo);
                }else {
                    networkNoConnection(userInfo);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                call = null;
                LogTools.i("Network Response", response.toString());
                // A non-200 status, or a final URL that differs from mUrl (after a redirect, or
                // once a newer request has replaced mUrl), is reported as cannot connect; the
                // unread body is closed.
                if (response.code() != 200 || !response.request().urlString().equals(mUrl)) { // 有链接错误
                    response.body().close();
                    networkCannotConnect(userInfo);
                    return;
                }
                try {
                    // The whole body is read into a string here, on OkHttp's callback thread,
                    // before the hook sees it.
                    networkSuccess(response.body().string(), userInfo);
                } catch (IOException ex) {
                    networkCannotConnect(userInfo);
                }
            }
        });
    }

    public void cancelCall(){
        if(call!=null) call.cancel();
    }

    /**
     * These hooks are empty by default, so a subclass that overrides none of them discards every
     * outcome.
     */
    protected void networkCancelled(Object userInfo){}

    protected void networkNoConnection(Object userInfo){}

    protected void networkCannotConnect(Object userInfo){}

    protected void networkSuccess(Object data, Object userInfo) {}

    public void setUserInfo(Object userInfo){
        this.userInfo = userInfo;
    };
    public Object getUserInfo(){
        return userInfo;
    };


    private String mUrl;
    private Object userInfo;
    private Call call;
};
