/*
 * Sends in-app billing purchase receipts to a validation web service. Both verify overloads turn
 * transactions into a list of ValidationParam and pass it to validate, which hands the Retrofit
 * call to RxAuthTokenizer.needToken. The service proxy is built on first use and cached in a
 * static field until resetRetrofit clears it.
 */
package com.garrino.api.agentSmith;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.garrino.api.agentSmith.ws.AgentSmithService;
import com.garrino.api.agentSmith.ws.model.ValidationParam;
import com.garrino.api.cyvivikAuth.rxAuth.RxAuthTokenizer;
import com.garrino.api.serviceShared.Config;
import com.garrino.api.serviceShared.RetrofitProvider;

import java.util.ArrayList;

import rx.Observable;

public class AgentSmith implements RetrofitProvider.RetrofitConsumer {
    private final static String TAG = AgentSmith.class.getSimpleName();
 
    private static AgentSmithService service;

    public static Observable<Void> verify(TransactionDetails transactionDetails) {
        // A null transaction yields an empty Observable, so a subscriber completes at once and no
        // request is sent.
        Observable<Void> resp = Observable.empty();

        if (transactionDetails != null) {
            ArrayList<ValidationParam> receipt = ValidationParam.fromTransaction(transactionDetails);
            resp = AgentSmith.validate(receipt);
        }

        return resp;
    }

    public static Observable<Void> verify(ArrayList<TransactionDetails> transactionDetails) {
        Observable<Void> resp = Observable.empty();

        // Null or empty lists also return Observable.empty(), so a POST is never made with an
        // empty receipt list.
        if (transactionDetails != null && ! transactionDetails.isEmpty()) {
            ArrayList<ValidationParam> receipt = ValidationParam.fromTransactions(transactionDetails);
            resp = AgentSmith.validate(receipt);
        }

        return resp;
    }

    private static Observable<Void> validate(ArrayList<ValidationParam> receipts) {
        return RxAuthTokenizer.needToken(getService().validate(receipts));
    }

    private static AgentSmithService getService() {
        ensureService();
        return service;
    }

    private static void ensureService() {
        if (service == null) {
            // The base URL comes from Config for the agentsmith service with ApiVersion.NONE, and
            // redirects are followed.
            service = new RetrofitProvider(Config.getApiServiceUrl("agentsmith", Config.ApiVersion.NONE), AgentSmith.class).followRedirect(true).build().create(AgentSmithService.class);
        }
    }

    /***
     * Implements {@link RetrofitProvider.RetrofitConsumer}
     */
    @Override
    public void resetRetrofit() {
        // Clearing the cached proxy makes the next getService call rebuild it from the current
        // Config URL.
        service = null;
    }
}
