/*
 * Declares the server's REST endpoints for Retrofit: token login, the profile push token, chat
 * state and messages, media uploads, chat requests and Android payments. Each method returns an
 * unexecuted Call, which DataManager enqueues after adding the base URL and the auth header.
 */
package com.bratetro.app.api;

import com.bratetro.app.entities.ChatMessage;
import com.bratetro.app.entities.RequestMessage;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The server's endpoints, relative to the API base URL.
 */
public interface ApiService {

    // Answers {"access_token": "..."}.
    @FormUrlEncoded
    @POST("auth/token")
    Call<Map<String, String>> loginToken(@Field("token") String token, @Field("client_id") String clientId,
                                         @Field("client_secret") String clientSecret);

    /**
     * The Gson converter serialises body maps to JSON, for example {"push_token": "..."} as
     * DataManager builds it.
     */
    @PUT("profile")
    Call<Void> updateProfile(@Body Map<String, String> body);

    @GET("chats")
    Call<Void> getChats();

    @DELETE("chats")
    Call<Void> deleteChat();

    @POST("chats/reset")
    Call<Void> resetChat();

    @GET("chats/messages")
    Call<List<ChatMessage>> getChatMessages();

    @POST("chats/messages")
    Call<Void> sendMessage(@Body Map<String, String> body);

    /**
     * Multipart uploads take a ready MultipartBody.Part; the caller sets its form name and file.
     */
    @Multipart
    @POST("chats/images")
    Call<Void> sendImage(@Part MultipartBody.Part image);

    @Multipart
    @POST("chats/videos")
    Call<Void> sendVideo(@Part MultipartBody.Part video);

    @POST("chats/screenshot")
    Call<Void> screenshotTaken();

    @GET("requests")
    Call<List<RequestMessage>> myRequest();

    @POST("requests")
    Call<Void> postRequest(@Body Map<String, String> body);

    /**
     * The id fills {id} in the path, so requestAccept(5) posts to requests/5/accept.
     */
    @POST("requests/{id}/accept")
    Call<Void> requestAccept(@Path("id") int id);

    @POST("requests/{id}/reject")
    Call<Void> requestReject(@Path("id") int id);

    @DELETE("requests/{id}")
    Call<Void> requestDelete(@Path("id") int id);

    @POST("payments/android")
    Call<Void> androidPayment(@Body Map<String, String> body);
}
