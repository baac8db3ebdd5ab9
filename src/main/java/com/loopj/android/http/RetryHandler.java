package com.loopj.android.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 异常自动恢复处理, 使用HttpRequestRetryHandler接口实现请求的异常恢复
 */
class RetryHandler implements HttpRequestRetryHandler {

    private static final HashSet<Class<?>> recoverableExceptions = new HashSet<Class<?>>();
    private static final HashSet<Class<?>> nonRecoverableExceptions = new HashSet<Class<?>>();
    private final int maxRetries;
    private final int retrySleepTimeMillis;


    static {
        //处理请求没有收到一个响应时抛出的异常
        recoverableExceptions.add(NoHttpResponseException.class);
        recoverableExceptions.add(UnknownHostException.class);
        recoverableExceptions.add(SocketException.class);

        //如果一个连接由于无法连接目标服务器而超时.或者如果一个阻塞操作被中断了(blocking operation was interrupted),通常是通过在一个套接字上调用Thread.interrupt()方法实现(such as by a call to Thread.interrupt() on a socket)则需要教请求停下来
        nonRecoverableExceptions.add(InterruptedIOException.class);
        //如果一个SSL握手异常(SSL handshake exception)是由于一个错误的HTTPS安全认证(a bad HTTPS certificate)引起.禁止重试(If the SSL handshake exception) 则不要重试
        nonRecoverableExceptions.add(SSLException.class);
    }


    public RetryHandler(int maxRetries, int retrySleepTimeMillis) {
        this.maxRetries = maxRetries;
        this.retrySleepTimeMillis = retrySleepTimeMillis;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        boolean retry = false;
        //在HttpContext中表示使用的连接是否已经发送以一个请求
        Boolean b = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);

        // A missing attribute counts as not sent.
        boolean sent = (b != null && b);

        // The order decides the result. The retry limit wins over everything, then the recoverable
        // set, then the non-recoverable set. An unlisted exception is retried only if the request
        // was not yet sent. For example, with maxRetries 3, execution 4 is never retried.
        if (executionCount > maxRetries) {
            // Do not retry if over max retries
            retry = false;
        } else if (isInSet(recoverableExceptions, exception)) {
            // immediately retry if error is recoverable
            retry = true;
        } else if (isInSet(nonRecoverableExceptions, exception)) {
            // don't retry if error is not recoverable
            retry = false;
        } else if (!sent) {
            // even if the exception is not whitelisted, retry if we didn't send the request yet
            retry = true;
        }

        // Without the original request in the context there is nothing to resend, so the retry is
        // refused.
        if (retry && context.getAttribute(ExecutionContext.HTTP_REQUEST) == null) {

            return false;
        }
        //如果需要重试
        if (retry) {
            // Sleeps on the calling request thread, blocking it for the full delay before each
            // retry.
            SystemClock.sleep(retrySleepTimeMillis);
        } else {
            //这里记录一下执行请求时发生的异常,如果无法恢复用于调试,当然也可以对接到第三方异常日志系统
            exception.printStackTrace();
        }

        return retry;
    }

    /**
     * The sets are static, so an addition changes the behavior of every RetryHandler instance.
     */
    static void addClassToWhitelist(Class<?> clazz) {
        recoverableExceptions.add(clazz);
    }

    static void addClassToBlacklist(Class<?> clazz) {
        nonRecoverableExceptions.add(clazz);
    }

    /**
     * Matches subclasses too. A SocketTimeoutException is an InterruptedIOException rather than a
     * SocketException, so it is not retried.
     */
    protected boolean isInSet(HashSet<Class<?>> set, Throwable t) {
        for (Class<?> curr : set) {
            if (curr.isInstance(t)) {
                return true;
            }
        }
        return false;
    }
}
