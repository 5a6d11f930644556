/*
 * Retrofit interface that POSTs a Sender as JSON to fcm/send under the base URL and reads back a
 * Response.
 */
package com.soldetro.gamonic.notification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIService {
    @Headers({"Content-Type:application/json"})
    @POST("fcm/send")
    Call<Response> sendNotification(@Body Sender body);
}
