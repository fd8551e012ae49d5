/*
 * Requests a NewTech assigned number for a phone, choosing the destination code from the phone's
 * first two digits. The Retrofit service is created on first use and kept in a static field.
 * resetRetrofit clears that field, so the next request rebuilds the service.
 */
package com.garrino.api.whatsAround;

import com.garrino.api.serviceShared.RetrofitProvider;
import com.garrino.api.whatsAround.ws.newTech.AssignedNumberApi;
import com.garrino.api.whatsAround.ws.newTech.model.responses.AssignedNumber;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Root class for the NewTech communications through controllers.
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public class NewTech implements RetrofitProvider.RetrofitConsumer {

    private static final String TAG = NewTech.class.getSimpleName();
    private static String baseUrl;
    private static AssignedNumberApi service;
    // The keys all have two characters and all differ, so at most one matches a phone and HashMap
    // iteration order does not change the result.
    private static final HashMap<String, String> codesByPrefix = new HashMap<String, String>() {{
        put("01", "0171");
        put("02", "0214");
        put("03", "0310");
        put("04", "0413");
        put("05", "0581");
    }};


    public static Observable<AssignedNumber> getAssignedNumber(String phone) {
        String destination = findCode(phone);
        // A phone with no listed prefix, such as one starting "06", sends a null destination. A
        // null phone throws at startsWith.
        return service().requestAssignedNumber("NEW_TECH_API_KEY", 120, 600, destination, phone);
    }

    private static String findCode(String phone) {
        for (Map.Entry<String, String> entry : codesByPrefix.entrySet()) {
            if (phone.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * return service, creating it if needed.
     *
     * @return entry point.
     */
    private static AssignedNumberApi service() {
        ensureService();
        return service;
    }


    /**
     * Configure the connector object to the WebService referencing the
     * endpoint.
     */
    private static void ensureService() {
        // Builds only when nothing is cached, setting the base URL just before the provider needs
        // it.
        if (service == null) {

            initBaseUrl();
            RetrofitProvider provider = new RetrofitProvider(baseUrl, NewTech.class);

            service = provider.build().create(AssignedNumberApi.class);
        }
    }

    private static void initBaseUrl() {
        baseUrl = "https://newtechproxy.example/";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetRetrofit() {
        // The next request then rebuilds the service through ensureService.
        service = null;
    }
}
