/*
 * Declares the Retrofit interface for receipt validation. validate POSTs the receipt list as the
 * request body to android/validate and emits no response value.
 */
package com.garrino.api.agentSmith.ws;

import com.garrino.api.agentSmith.ws.model.ValidationParam;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * API_PATH has no leading slash, so Retrofit resolves it under the base URL's own path rather than
 * replacing that path.
 */
public interface AgentSmithService {
    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    static final String API_PATH = "android";


    //---------------------------------------------------------------------------------------------
    //                                                 Method
    //---------------------------------------------------------------------------------------------
    @POST(API_PATH + "/validate")
    Observable<Void> validate(@Body ArrayList<ValidationParam> receipt);
}
