/*
 * OkHttp interceptor that adds a bearer Authorization header whenever a token is set. On a 303 See
 * Other response it clears the token, blocks the calling thread until RxAuth.refreshToken emits a
 * token or an error, stores whatever came back and retries the request once. setAccessToken and
 * proceedWithToken lock the same instance. Setting a token therefore waits while any request
 * through this interceptor is being sent.
 */
package com.garrino.api.cyvivikAuth.rxAuth.interceptor;

import com.garrino.api.cyvivikAuth.RxAuth;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import rx.Subscriber;

import static java.net.HttpURLConnection.HTTP_SEE_OTHER;

public class TokenHeaderInterceptor implements Interceptor {

    private static final String TAG = TokenHeaderInterceptor.class.getSimpleName();
    private KeyCloakAccessToken accessToken;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // There is only one retry. The second response is returned even when it is also a 303. The
        // first response is closed beforehand so its connection is released.
        Response response = proceedWithToken(chain);
        if (response != null && refreshOnRedirect(response)) {
            response.close();
            return proceedWithToken(chain);
        }
        return response;
    }

    public synchronized void setAccessToken(KeyCloakAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns true for any 303, whether or not the refresh worked. If the refresh fails or is
     * interrupted, the token stays null and the retry goes out without an Authorization header.
     */
    private boolean refreshOnRedirect(Response response) {
        boolean needRefresh = response.code() == HTTP_SEE_OTHER;
        if (needRefresh) {
            setAccessToken(null);
            FutureTask<KeyCloakAccessToken> refreshHandler = createRefreshTask();
            // run() executes the callable on the current thread, so get() returns at once. The
            // real waiting happens on the latch inside compute.
            refreshHandler.run();
            try {
                setAccessToken(refreshHandler.get());
            } catch (ExecutionException | InterruptedException e) {
            }
        }
        return needRefresh;
    }

    /**
     * The lock covers the whole network call, so the token cannot become null between the check
     * and buildAuthorizedRequest.
     */
    private synchronized Response proceedWithToken(Chain chain) throws IOException {
        return accessToken != null
                ? chain.proceed(buildAuthorizedRequest(chain))
                : chain.proceed(chain.request());
    }

    private Request buildAuthorizedRequest(Chain chain) {
        return chain.request().newBuilder().addHeader("Authorization", accessToken.buildBearer()).build();
    }

    private FutureTask<KeyCloakAccessToken> createRefreshTask() {
        return new FutureTask<>(new Callable<KeyCloakAccessToken>() {

            // A latch of one is counted down by onNext or by onError. compute therefore resumes
            // after the first token or error, and onCompleted alone does not release it.
            private final CountDownLatch latch = new CountDownLatch(1);
            public KeyCloakAccessToken result;
            public Throwable error;

            @Override
            public KeyCloakAccessToken call() throws Exception {
                return compute();
            }

            public KeyCloakAccessToken compute() throws Exception {
                requestToken();
                latch.await();
                // An error takes priority over any result. FutureTask wraps the thrown
                // ExecutionException in another ExecutionException for get().
                throwIfError();
                return result;
            }

            private void requestToken() {
                // The subscriber writes result or error on whatever thread refreshToken emits on.
                // countDown happens before await returns, so compute sees those writes.
                RxAuth.refreshToken().subscribe(new Subscriber<KeyCloakAccessToken>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        error = throwable;
                        latch.countDown();
                    }

                    @Override
                    public void onNext(KeyCloakAccessToken keyCloakAccessToken) {
                        setResult(keyCloakAccessToken);
                    }

                    public void setResult(KeyCloakAccessToken keyCloakAccessToken) {
                        result = keyCloakAccessToken;
                        latch.countDown();
                    }
                });
            }

            private void throwIfError() throws ExecutionException {
                if (error != null) {
                    throw new ExecutionException(error);
                }
            }
        });
    }
}
