/*
 * Exercises three pieces of the async HTTP client by calling them directly, with no network. The
 * retry test feeds exceptions and execution counts to the RetryHandler that a fresh
 * AsyncHttpClient installs, each with a hand-built HttpContext from context(). process() puts an
 * AuthState, a credentials provider and a target host into a context and runs
 * PreemptiveAuthInterceptor on one GET. request() wraps a GET in an AsyncHttpRequest, so
 * WeakRequestHandle can be checked both while the request lives and after it is collected.
 */
package com.loopj.android.http;

import static org.junit.Assert.*;

import org.apache.http.*;
import org.apache.http.auth.*;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.*;
import org.apache.http.impl.client.*;
import org.apache.http.protocol.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.*;

import javax.net.ssl.SSLException;

@RunWith(RobolectricTestRunner.class)
public class HttpPiecesTest {

    /** Added as recoverable by this test alone; as an SSLException it is also non-recoverable. */
    static class RecoverableSsl extends SSLException {
        RecoverableSsl() {
            super("");
        }
    }

    /** Unlisted until this test blocks it through the client. */
    static class Blocked extends IOException {
    }

    /**
     * Builds the context that retryRequest reads. A null sent leaves HTTP_REQ_SENT unset, and
     * withRequest false leaves HTTP_REQUEST out, which is the case the last retry assertion uses.
     */
    static HttpContext context(Boolean sent, boolean withRequest) {
        HttpContext context = new BasicHttpContext();
        if (sent != null) {
            context.setAttribute(ExecutionContext.HTTP_REQ_SENT, sent);
        }
        if (withRequest) {
            context.setAttribute(ExecutionContext.HTTP_REQUEST, new HttpGet("http://shop.example/"));
        }
        return context;
    }

    @Test
    public void clientRunsWithRetryHandlerInItsRuleOrder() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Allows two retries at most. With this limit an execution count of 2 may still retry and
        // a count of 3 may not, whatever the exception.
        client.setMaxRetriesAndTimeout(2, 0);
        // The handler is read back from the client's own DefaultHttpClient, so the assertions test
        // the instance the client uses.
        RetryHandler retry = (RetryHandler) ((DefaultHttpClient) client.getHttpClient()).getHttpRequestRetryHandler();

        // the retry limit first, even for a recoverable exception
        assertTrue(retry.retryRequest(new NoHttpResponseException("none"), 2, context(true, true)));
        // The request is not sent and would otherwise be retried, yet it is refused: the count
        // check wins over every later rule.
        assertFalse(retry.retryRequest(new NoHttpResponseException("none"), 3, context(false, true)));
        // the recoverable set, even once sent (subclasses too: ConnectException is a SocketException)
        assertTrue(retry.retryRequest(new UnknownHostException(), 1, context(true, true)));
        assertTrue(retry.retryRequest(new ConnectException(), 1, context(true, true)));
        // then the non-recoverable set, even when not sent
        assertFalse(retry.retryRequest(new SocketTimeoutException(), 1, context(false, true)));
        assertFalse(retry.retryRequest(new SSLException("cert"), 1, context(false, true)));
        // The class is added through a static call, not through this handler, yet the handler
        // fetched above already sees it.
        AsyncHttpClient.allowRetryExceptionClass(RecoverableSsl.class);
        // RecoverableSsl is both allowed and an SSLException, so this true shows the allowed set
        // is consulted before the blocked one.
        assertTrue(retry.retryRequest(new RecoverableSsl(), 1, context(true, true)));
        // Before it is blocked, Blocked is only an unlisted IOException on an unsent request, so
        // it is retried; the next two lines show that blocking reverses this.
        assertTrue(retry.retryRequest(new Blocked(), 1, context(false, true)));
        AsyncHttpClient.blockRetryExceptionClass(Blocked.class);
        assertFalse(retry.retryRequest(new Blocked(), 1, context(false, true)));
        // then any other exception only while not yet sent (a missing flag counts as not sent)
        assertTrue(retry.retryRequest(new IOException(), 1, context(false, true)));
        assertTrue(retry.retryRequest(new IOException(), 1, context(null, true)));
        assertFalse(retry.retryRequest(new IOException(), 1, context(true, true)));
        // no retry without the request in the context
        assertFalse(retry.retryRequest(new SocketException(), 1, context(false, false)));
    }

    @Test
    public void preemptiveAuthOnlyForTargetHostAndPortAndKeepsScheme() {
        BasicCredentialsProvider provider = new BasicCredentialsProvider();
        Credentials creds = new UsernamePasswordCredentials("user", "secret");
        // Credentials exist only for shop.example on port 80, so the interceptor must match both
        // the host and the port.
        provider.setCredentials(new AuthScope("shop.example", 80), creds);

        AuthState target = process(provider, new HttpHost("shop.example", 80), null);
        assertTrue(target.getAuthScheme() instanceof BasicScheme);
        assertSame(creds, target.getCredentials());
        // The same host on 8080, and another host on 80, both find no credentials and leave the
        // state without a scheme.
        assertNull(process(provider, new HttpHost("shop.example", 8080), null).getAuthScheme());
        assertNull(process(provider, new HttpHost("update.example", 80), null).getAuthScheme());

        DigestScheme digest = new DigestScheme();
        // When the state already holds a scheme, the interceptor keeps it and sets no credentials,
        // even though the host and port match.
        AuthState kept = process(provider, new HttpHost("shop.example", 80), digest);
        assertSame(digest, kept.getAuthScheme());
        assertNull(kept.getCredentials());
    }

    /**
     * Returns the AuthState that the interceptor changed in place. The request URL is built from
     * the same host, so the request and the context agree.
     */
    static AuthState process(CredentialsProvider provider, HttpHost host, AuthScheme scheme) {
        AuthState state = new AuthState();
        if (scheme != null) {
            state.setAuthScheme(scheme);
        }
        HttpContext context = new BasicHttpContext();
        context.setAttribute(ClientContext.TARGET_AUTH_STATE, state);
        context.setAttribute(ClientContext.CREDS_PROVIDER, provider);
        context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, host);
        new PreemptiveAuthInterceptor().process(new HttpGet("http://" + host.toHostString() + "/"), context);
        return state;
    }

    /**
     * A fresh client per call supplies the DefaultHttpClient and its context, so no two requests
     * share a client.
     */
    static AsyncHttpRequest request() {
        AsyncHttpClient client = new AsyncHttpClient();
        return new AsyncHttpRequest((DefaultHttpClient) client.getHttpClient(), client.getHttpContext(),
                new HttpGet("http://shop.example/"), null);
    }

    @Test
    public void weakRequestHandleAnswersForLiveAndCollectedRequest() throws Exception {
        AsyncHttpRequest live = request();
        WeakRequestHandle handle = new WeakRequestHandle(live);
        assertFalse(handle.isFinished() || handle.isCancelled() || handle.shouldBeGarbageCollected());
        // cancel(true) on a live request reaches through to it: the request itself reports
        // cancelled, and the handle then counts as ready for collection.
        assertTrue(handle.cancel(true));
        assertTrue(live.isCancelled() && handle.isCancelled() && handle.shouldBeGarbageCollected());

        AsyncHttpRequest gone = request();
        WeakReference<AsyncHttpRequest> probe = new WeakReference<>(gone);
        WeakRequestHandle collected = new WeakRequestHandle(gone);
        // Drops the only strong reference. Only the probe and the handle still point at the
        // request, so the loop below can run the collector until the probe clears.
        gone = null;
        // Tries up to 100 collections 10 ms apart, about one second in all, before assertNull
        // fails the test.
        for (int i = 0; i < 100 && probe.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(probe.get());
        // With the request gone, the handle answers as finished and cancelled, and cancel still
        // returns true.
        assertTrue(collected.isFinished() && collected.isCancelled() && collected.cancel(false));
        assertTrue(collected.shouldBeGarbageCollected());
    }
}
