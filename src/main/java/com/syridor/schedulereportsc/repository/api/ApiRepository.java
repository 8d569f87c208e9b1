/*
 * Builds one Retrofit instance against BuildConfig.HOST_DATA with Gson conversion, RxJava 2 call
 * adapters and a default OkHttp client, then creates API interface implementations from it on
 * request.
 */
package com.syridor.schedulereportsc.repository.api;

import com.syridor.schedulereportsc.BuildConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRepository {
    private final Retrofit retrofit;

    public ApiRepository() {
        retrofit = new Retrofit.Builder().baseUrl(BuildConfig.HOST_DATA)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getHttpClient())
                .build();
    }

    private OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder().build();
    }

    /**
     * Each call creates a new proxy for the given interface, such as ApiScheduleReport, sharing
     * this Retrofit setup.
     */
    public <T> T getRetrofit(Class<T> tClass) {
        return retrofit.create(tClass);
    }
}
