/*
 * Builds Retrofit services against a configurable base URL with a Gson converter and fixed OkHttp
 * timeouts, keeping the most recently built Retrofit in a static field.
 */
package com.callalix.mcc.Network;

import java.util.concurrent.TimeUnit;

import com.callalix.mcc.Utils.Constant;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServiceFactory {

    private static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(Constant.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create());


    private static Retrofit retrofit = null;

    /**
     * Returns null until createService has run once, and ErrorUtils.parseError relies on this
     * value.
     */
    public static Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Only replaces the builder; services created earlier keep the old URL until createService is
     * called again.
     */
    public static void changeApiBaseUrl(String url){
        builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url);
    }

    public static <S> S createService(Class<S> serviceClass){

        // Logging interceptor is configured but not attached to the client
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(2, TimeUnit.MINUTES);
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.writeTimeout(2, TimeUnit.MINUTES);

        OkHttpClient client = httpClient.build();

        // Each call replaces the shared instance, so error parsing uses the converter of the most
        // recently built service.
        retrofit = builder
                .client(client)
                .build();
        return retrofit.create(serviceClass);
    }
}
