/*
 * Sends an email to a single recipient through a remote mail service. sendMail builds a nested
 * MailRequest from plain strings: a request holds a message, which holds content, which holds one
 * receiver. It then posts that request through a Retrofit proxy. The proxy is created lazily in a
 * static field, uses Gson conversion and RxJava Observables, and points at BASE_URL_PROD_SERVICE.
 * resetRetrofit drops the cached proxy so the next call rebuilds it.
 */
package com.garrino.api.akmail;

import com.garrino.api.akmail.ws.AKMailService;
import com.garrino.api.akmail.ws.model.request.Content;
import com.garrino.api.akmail.ws.model.request.MailRequest;
import com.garrino.api.akmail.ws.model.request.Message;
import com.garrino.api.akmail.ws.model.request.Receiver;
import com.garrino.api.akmail.ws.model.response.MailSuccess;
import com.garrino.api.serviceShared.RetrofitProvider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class AKMail implements RetrofitProvider.RetrofitConsumer {
    private final static String TAG = AKMail.class.getSimpleName();
    private static final String BASE_URL_PREPROD_SERVICE = "https://preprodmail.service.example/";
    private static final String BASE_URL_PROD_SERVICE = "https://mail.service.example/";

    private static AKMailService service;

    private static AKMailService getService() {
        ensureService();
        return service;
    }

    private static void ensureService() {
        if (service == null) {
            // Retrofit is built here directly rather than through RetrofitProvider, with only a
            // Gson converter and an RxJava call adapter.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_PROD_SERVICE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            service = retrofit.create(AKMailService.class);
        }
    }

    public static Observable<MailSuccess[]> sendMail(String mailText,
                                                     String subject,
                                                     String fromEmail,
                                                     String fromName,
                                                     String mailReceiver,
                                                     String nameReceiver) {

        MailRequest mailRequest = forgeMailRequest(mailText, subject, fromEmail, fromName, mailReceiver, nameReceiver);

        // Nothing is sent until the returned Observable is subscribed. It then emits the reply as
        // a MailSuccess array.
        return getService().sendMail(mailRequest);
    }

    private static MailRequest forgeMailRequest(String mailText, String subject, String fromEmail, String fromName, String mailReceiver, String nameReceiver) {
        Receiver receiver = new Receiver();
        receiver.setEmail(mailReceiver);
        receiver.setName(nameReceiver);
        // The receiver type is set to "to".
        receiver.setType("to");

        // The array holds exactly one receiver, so each sendMail call addresses one recipient.
        Receiver[] receivers = new Receiver[1];
        receivers[0] = receiver;

        Content content = new Content();
        content.setText(mailText);
        content.setSubject(subject);
        content.setFromEmail(fromEmail);
        content.setFromName(fromName);
        content.setReceivers(receivers);

        Message message = new Message();
        message.setContent(content);

        MailRequest mailRequest = new MailRequest();
        mailRequest.setMessage(message);
        return mailRequest;
    }

    /***
     * Implements {@link RetrofitProvider.RetrofitConsumer}
     */
    @Override
    public void resetRetrofit() {
        // Setting this to null forces ensureService to build a fresh Retrofit on the next send.
        service = null;
    }
}
