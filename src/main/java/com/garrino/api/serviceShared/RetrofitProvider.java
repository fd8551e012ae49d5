/*
 * Builds Retrofit instances that use the Gson and RxJava adapters over an OkHttp client with the
 * auth header provider, an Accept header, 15-second connect and read timeouts and optional curl or
 * body logging. Callers set a base URL and options through the chained setters, then call build.
 * Consumer classes handed in are kept in a static list; resetAllConsumers, run from Config's
 * setters, instantiates each one, asks it to drop its cached Retrofit and then empties the list,
 * so a consumer must register again when it rebuilds.
 */
package com.garrino.api.serviceShared;

import com.garrino.api.cyvivikAuth.rxAuth.RxAuthTokenizer;
import com.moczul.ok2curl.CurlInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    /**
     * Implementations need a public no-argument constructor, since resetAllConsumers creates them
     * reflectively; the reset runs on a fresh instance, so it has to clear static state.
     */
    public interface RetrofitConsumer {
        void resetRetrofit();
    }

    private final static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private final static CallAdapter.Factory rxCallAdapterFactory = RxJavaCallAdapterFactory.create();
    /**
     * Shared by all providers; a class is added again each time it registers, and
     * resetAllConsumers then resets it once per entry.
     */
    private final static ArrayList<Class<? extends RetrofitConsumer>> consumerClasses = new ArrayList<>();

    private boolean followRedirects = false;
    /**
     * The logging flags copy Config's defaults when the provider is created; later changes to the
     * defaults do not reach this instance.
     */
    private boolean curlLogging = Config.DEFAULT_CURL_LOGGING;
    private boolean retrofitLogging = Config.DEFAULT_RETROFIT_LOGGING;

    private final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(rxCallAdapterFactory);
    private String baseUrl;

    public RetrofitProvider() {
    }

    public RetrofitProvider(String baseUrl, Class<? extends RetrofitConsumer> consumerClass) {
        this();
        this.baseUrl = baseUrl;
        consumerClasses.add(consumerClass);
    }

    /**
     * Any reflective failure is rethrown unchecked and stops the loop before the list is cleared.
     */
    static void resetAllConsumers() {
        for (Class<? extends RetrofitConsumer> consumerClass : consumerClasses) {
            try {
                RetrofitConsumer consumer = consumerClass.newInstance();
                consumer.resetRetrofit();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        }
        consumerClasses.clear();
    }

    public Retrofit build() {
            // A new OkHttp client is built on every call, so option setters must be called before
            // build; the shared builder keeps the last base URL and client.
            return retrofitBuilder.client(buildHttpClient()).baseUrl(baseUrl).build();
    }

    public RetrofitProvider setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public RetrofitProvider setConsumerClass(Class<? extends RetrofitConsumer> consumerClass) {
        consumerClasses.add(consumerClass);
        return this;
    }

    public RetrofitProvider followRedirect(boolean doFollow) {
        this.followRedirects = doFollow;
        return this;
    }

    public RetrofitProvider curlLog(boolean doLog) {
        this.curlLogging = doLog;
        return this;
    }

    public RetrofitProvider retrofitLog(boolean doLog) {
        this.retrofitLogging = doLog;
        return this;
    }

    private OkHttpClient buildHttpClient() {
        // Application interceptors run in the order added, so the curl and body loggers added
        // below see each request after the auth header provider has handled it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(RxAuthTokenizer.getAuthHeaderProvider())
                .followRedirects(followRedirects)
                .addNetworkInterceptor(acceptHeaderInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        if (curlLogging) {
            builder.addInterceptor(new CurlInterceptor());
        }
        if (retrofitLogging) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    // Sets the Accept header on every request
    private Interceptor acceptHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().header("Accept", "*/*").build());
            }
        };
    }
}
