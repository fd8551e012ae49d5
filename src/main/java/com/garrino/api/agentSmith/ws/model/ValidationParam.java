package com.garrino.api.agentSmith.ws.model;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;

public class ValidationParam {
    private final static String TAG = ValidationParam.class.getSimpleName();

    private String receipt;
    private String signature;


    /**
     * The receipt is the raw purchase data Base64-encoded on a single line (NO_WRAP adds no line
     * breaks); the signature is passed as is. A null transaction or null purchaseInfo throws
     * NullPointerException.
     */
    public ValidationParam(TransactionDetails transactionDetail) {
        this.receipt = Base64.encodeToString(transactionDetail.purchaseInfo.responseData.getBytes(), Base64.NO_WRAP);
        this.signature = transactionDetail.purchaseInfo.signature;
    }

    /**
     * Construct a list of simple ValidationParam to be send to the webservice
     *
     * @param transactions list from which to extract data
     * @return an ArrayList containing objects only having the needed pieces of data
     */
    public static ArrayList<ValidationParam> fromTransactions(@NonNull ArrayList<TransactionDetails> transactions) {
        // Presized to the input; one param per transaction, in input order.
        ArrayList<ValidationParam> tmp = new ArrayList<>(transactions.size());
        for (TransactionDetails transactionDetails : transactions) {
            tmp.add(new ValidationParam(transactionDetails));
        }
        return tmp;
    }

    /**
     * Construct a list with one element only, having the needed pieces of data
     *
     * @param transactionDetails the transaction describing the need for validation
     * @return a list containing one element
     */
    public static ArrayList<ValidationParam> fromTransaction(TransactionDetails transactionDetails) {
        ArrayList<ValidationParam> tmp = new ArrayList<>();
        tmp.add(new ValidationParam(transactionDetails));
        return tmp;
    }
}
