/*
 * Detects that OkHttp followed a redirect when the final URL differs from the requested one. If
 * the redirect changed the scheme or the request was not a GET, it re-sends the request at the
 * final address, so the original method, headers and body reach the new URL.
 */
package com.norlerel.reader.utils.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RedirectInterceptor
        implements Interceptor
{
    /**
     * 检测重定向
     */
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        HttpUrl origin = request.url(); //原地址
        Response response = chain.proceed(request);
        HttpUrl redirect = response.request().url(); //目标地址
        if (!origin.equals(redirect))
        { //重定向了

            // A same-scheme GET keeps OkHttp's redirected response.
            if (!origin.scheme().equals(redirect.scheme()) || !request.method().equals("GET"))
            {
                request = request.newBuilder().url(response.request().url()).build();
            } else
            {
                return response;
            }
        } else
        {
            return response;
        }
        // The first response is closed to release its connection before the second proceed call,
        // which OkHttp allows only in application interceptors.
        response.close(); //先释放第一个响应
        return chain.proceed(request); //发起新的请求
    }
}
