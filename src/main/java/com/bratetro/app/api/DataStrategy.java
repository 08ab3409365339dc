package com.bratetro.app.api;

import com.bratetro.app.entities.ChatMessage;
import com.bratetro.app.entities.RequestMessage;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * The calls the app makes to its server. Callbacks arrive on the main thread; an error code of 0
 * means the call got no answer.
 */
public interface DataStrategy {

    void loginToken(String idToken, String clientId, String clientSecret, InteractDispatcherLogin dispatcher);

    void updateProfile(String pushToken, InteractDispatcherPostRequest dispatcher);

    // Success code 200 while in a chat, 204 otherwise.
    void getChats(InteractDispatcherPostRequest dispatcher);

    void deleteChat();

    void resetChat();

    void getChatMessages(InteractDispatcherMessages dispatcher);

    void sendMessage(String message);

    void sendImage(MultipartBody.Part image);

    void sendVideo(MultipartBody.Part video, InteractDispatcherPostRequest dispatcher);

    void screenshotTaken();

    void myRequest(InteractDispatcherRequest dispatcher);

    void postRequest(String phone, InteractDispatcherPostRequest dispatcher);

    void requestAccept(int id);

    void requestReject(int id);

    void requestDelete(int id);

    void androidPayment(String signature, String purchaseJson, InteractDispatcherPayment dispatcher);

    interface InteractDispatcherLogin {
        void isSuccessful();

        void isError();
    }

    interface InteractDispatcherPostRequest {
        void isSuccessful(int code);

        void isError(int code);
    }

    // Gets every answer; the list is null unless the code is 2xx.
    interface InteractDispatcherMessages {
        void getRequestmessage(int code, List<ChatMessage> chatMessageList);
    }

    interface InteractDispatcherRequest {
        void getRequestmessage(List<RequestMessage> listRequestMessage);

        void isError();
    }

    // Gets every answer with its code.
    interface InteractDispatcherPayment {
        void isSuccessful(int code);
    }
}
