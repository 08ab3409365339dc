/*
 * Turns each DataStrategy call into an enqueued Retrofit call and maps the reply onto that call's
 * dispatcher. A single lazily built instance shares one OkHttp client and ApiService. The private
 * enqueue helper reduces every outcome to a status code and a body. The post, send and isOk
 * helpers cover dispatcher reporting, ignored answers and the 2xx check. Calls are asynchronous:
 * each method returns at once and its dispatcher hears later.
 */
package com.bratetro.app.api;

import android.os.Handler;
import android.os.Looper;

import com.bratetro.app.entities.ChatMessage;
import com.bratetro.app.entities.RequestMessage;
import com.bratetro.app.utils.AppPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's server client over HTTP (Retrofit). Every call but the login carries the stored
 * access token, and callbacks run on the main thread.
 */
public final class DataManager implements DataStrategy {

    /**
     * Created on the first getDataSource call; the synchronized getter keeps two threads from
     * building two clients.
     */
    private static DataManager dataSource;

    private final ApiService service;

    public static synchronized DataStrategy getDataSource() {
        if (dataSource == null) {
            dataSource = new DataManager();
        }
        return dataSource;
    }

    private DataManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The token endpoint is matched by path suffix, so the login request goes
                        // out without an Authorization header. The check runs for each request.
                        if (!request.url().encodedPath().endsWith("/auth/token")) {
                            // The token is read from preferences at send time, not when the client
                            // is built, so a token stored by loginToken applies from the next call
                            // on.
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + new AppPreferences().getTokenAccess())
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // The base URL is read once here, so AppPreferences.setContext must already have run.
        // Retrofit rejects a base URL that does not end in a slash.
        service = new Retrofit.Builder()
                .baseUrl(new AppPreferences().getApiUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callers touch views, so answers are posted on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // A new Handler on the main looper is made for each callback. post queues
                        // the callback behind pending UI work instead of running it inline.
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build()
                .create(ApiService.class);
    }

    @Override
    public void loginToken(String idToken, String clientId, String clientSecret, final InteractDispatcherLogin dispatcher) {
        enqueue(service.loginToken(idToken, clientId, clientSecret), new Answer<Map<String, String>>() {
            @Override
            public void on(int code, Map<String, String> body) {
                if (isOk(code)) {
                    // The answer's access_token becomes the stored token that the interceptor
                    // sends from then on; a missing body stores null.
                    new AppPreferences().setTokenAccess(body == null ? null : body.get("access_token"));
                    dispatcher.isSuccessful();
                } else {
                    dispatcher.isError();
                }
            }
        });
    }

    @Override
    public void updateProfile(String pushToken, InteractDispatcherPostRequest dispatcher) {
        // Sends {"push_token": pushToken}. The dispatcher's isSuccessful or isError gets the
        // status code, or 0 after a network failure.
        enqueue(service.updateProfile(json("push_token", pushToken)), post(dispatcher));
    }

    @Override
    public void getChats(InteractDispatcherPostRequest dispatcher) {
        enqueue(service.getChats(), post(dispatcher));
    }

    @Override
    public void deleteChat() {
        // deleteChat and the other calls without a dispatcher go through send, so their outcome is
        // never reported.
        send(service.deleteChat());
    }

    @Override
    public void resetChat() {
        send(service.resetChat());
    }

    @Override
    public void getChatMessages(final InteractDispatcherMessages dispatcher) {
        enqueue(service.getChatMessages(), new Answer<List<ChatMessage>>() {
            @Override
            public void on(int code, List<ChatMessage> body) {
                // Unlike myRequest, the code is passed through unfiltered; a network failure
                // arrives as code 0 with a null list.
                dispatcher.getRequestmessage(code, body);
            }
        });
    }

    @Override
    public void sendMessage(String message) {
        send(service.sendMessage(json("message", message)));
    }

    @Override
    public void sendImage(MultipartBody.Part image) {
        send(service.sendImage(image));
    }

    @Override
    public void sendVideo(MultipartBody.Part video, InteractDispatcherPostRequest dispatcher) {
        enqueue(service.sendVideo(video), post(dispatcher));
    }

    @Override
    public void screenshotTaken() {
        send(service.screenshotTaken());
    }

    @Override
    public void myRequest(final InteractDispatcherRequest dispatcher) {
        enqueue(service.myRequest(), new Answer<List<RequestMessage>>() {
            @Override
            public void on(int code, List<RequestMessage> list) {
                // Only here does a non-2xx answer lose its code, because isError takes no
                // argument.
                if (isOk(code)) {
                    dispatcher.getRequestmessage(list);
                } else {
                    dispatcher.isError();
                }
            }
        });
    }

    @Override
    public void postRequest(String phone, InteractDispatcherPostRequest dispatcher) {
        enqueue(service.postRequest(json("phone", phone)), post(dispatcher));
    }

    @Override
    public void requestAccept(int id) {
        send(service.requestAccept(id));
    }

    @Override
    public void requestReject(int id) {
        send(service.requestReject(id));
    }

    @Override
    public void requestDelete(int id) {
        send(service.requestDelete(id));
    }

    @Override
    public void androidPayment(String signature, String purchaseJson, final InteractDispatcherPayment dispatcher) {
        // The body is {"signature": ..., "purchase": ...}: json builds the first entry and the
        // second is added to the same HashMap.
        Map<String, String> body = json("signature", signature);
        body.put("purchase", purchaseJson);
        enqueue(service.androidPayment(body), new Answer<Void>() {
            @Override
            public void on(int code, Void ignored) {
                // Failures also land in isSuccessful, so the caller must tell a 402 or a 0 for no
                // answer apart from success by the code.
                dispatcher.isSuccessful(code);
            }
        });
    }

    // An answer's code (0 when the call got none) and its body (null unless the code is 2xx).
    private interface Answer<T> {
        void on(int code, T body);
    }

    private static <T> void enqueue(Call<T> call, final Answer<T> answer) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A non-2xx answer passes null even when the server sent an error body, because
                // response.body() holds only the converted success body.
                answer.on(response.code(), response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors and conversion errors both end here as code 0, which isOk
                // rejects.
                answer.on(0, null);
            }
        });
    }

    // Sends and ignores the answer.
    private static <T> void send(Call<T> call) {
        enqueue(call, new Answer<T>() {
            @Override
            public void on(int code, T body) {
            }
        });
    }

    // 2xx to isSuccessful, anything else to isError.
    private static <T> Answer<T> post(final InteractDispatcherPostRequest dispatcher) {
        return new Answer<T>() {
            @Override
            public void on(int code, T body) {
                if (isOk(code)) {
                    dispatcher.isSuccessful(code);
                } else {
                    dispatcher.isError(code);
                }
            }
        };
    }

    private static boolean isOk(int code) {
        // A half-open range: 200 and 299 pass, while 300 and 0 do not.
        return code >= 200 && code < 300;
    }

    private static Map<String, String> json(String key, String value) {
        // The map is a mutable HashMap, so callers such as androidPayment can add keys before
        // sending.
        Map<String, String> body = new HashMap<>();
        body.put(key, value);
        return body;
    }
}
