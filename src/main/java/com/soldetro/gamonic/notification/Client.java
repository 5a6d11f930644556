package com.soldetro.gamonic.notification;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client {

    // The system property fcm.url, when set, points the push endpoint elsewhere (this machine in runs and tests).
    public static Retrofit getRetrofit(String url) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("fcm.url", url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
