/*
 * Request interceptor that sets up Basic authentication in advance, so the credentials go out with
 * the first request rather than after a failed one. It reads the target auth state, the
 * credentials provider and the target host from the HttpContext. When no auth scheme is set yet
 * and credentials exist for that host and port, it installs a BasicScheme with those credentials.
 */
package com.loopj.android.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 抢占式认证拦截器
 *
 * 改进非抢占式认证。当我第一次连接的时候，认证就会失败，然后才连接httpclient才会发送用户名密码。
 * 为了减少这种情况，我们直接在第一次请求一次你设置的用户和密码。<br />
 */

public class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

    /**
     * Runs before each request. Once a scheme is set, later calls leave the auth state untouched;
     * if no credentials match the host and port, nothing changes and the usual challenge flow
     * applies.
     */
    @Override
    public void process(HttpRequest request, HttpContext context) {

        //1. AuthState：其是httpContext的属性。
        AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
        //2. CredentialsProvider：其是httpContext的属性。
        CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
        //3.httpContext的目标地址的host
        HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

        // If not auth scheme has been initialized yet
        //4.首次还未初始化情况
        if (authState.getAuthScheme() == null) {
            //5. 构造认证范围
            AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
            //6. 通过认证范围获取证书对象
            Credentials creds = credsProvider.getCredentials(authScope);
            // If credentials present, then assume basic authentication
            if (creds != null) {
                //7.basic方式进行身份认证。生成验证信息
                authState.setAuthScheme(new BasicScheme());
                //8.把证书信息添加到验证信息中
                authState.setCredentials(creds);
            }
        }
    }
}
