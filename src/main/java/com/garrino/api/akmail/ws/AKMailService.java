/*
 * Declares the Retrofit interface for the mail service. sendMail posts the MailRequest body to
 * /message/send. The leading slash makes that path replace any path on the base URL.
 */
package com.garrino.api.akmail.ws;

import com.garrino.api.akmail.ws.model.request.MailRequest;
import com.garrino.api.akmail.ws.model.response.MailSuccess;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AKMailService {
    //---------------------------------------------------------------------------------------------
    //                                                 Method
    //---------------------------------------------------------------------------------------------
    @POST("/message/send")
    Observable<MailSuccess[]> sendMail(@Body MailRequest mailRequest);
}
