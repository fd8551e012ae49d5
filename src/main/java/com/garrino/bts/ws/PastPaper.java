/*
 * Fetches past-paper documents over HTTP through a Retrofit service that is built lazily and
 * cached in a static field. getDocuments sends the configured link as the categories filter, asks
 * to embed metadata, categories and documents, and caps the result at 1000 items. resetRetrofit
 * drops the cached service so the next call builds a fresh one.
 */
package com.garrino.bts.ws;

import com.garrino.api.serviceShared.RetrofitProvider;
import com.garrino.bts.configurator.BtsConfigurator;

import rx.Observable;

public class PastPaper implements RetrofitProvider.RetrofitConsumer
{
    private final static String URL = "https://api.pastpapers.example/access/user/";

    private static PastPaperService service;

    public static Observable<PastPaperGetResponse> getDocuments()
    {
        return getService().getDocuments(BtsConfigurator.BTS_CONFIGURATOR.getPastPaperConfig().getLink(), "metadata,categories,documents", 1000);
    }

    private static PastPaperService getService()
    {
        ensureService();
        return service;
    }

    private static void ensureService()
    {
        if (service == null)
        {
            service = new RetrofitProvider(URL, PastPaper.class)
                    .followRedirect(true)
                    .curlLog(true)
                    .retrofitLog(false)
                    .build().create(PastPaperService.class);
        }
    }

    @Override
    public void resetRetrofit()
    {
        service = null;
    }
}
