package com.garrino.api.whatsAround;

import com.garrino.api.cyvivikAuth.rxAuth.RxAuthTokenizer;
import com.garrino.api.serviceShared.Config;
import com.garrino.api.serviceShared.RetrofitProvider;
import com.garrino.api.whatsAround.ws.DrivingSchoolApi;
import com.garrino.api.whatsAround.ws.RequestFactory;
import com.garrino.api.whatsAround.ws.SortBy;
import com.garrino.api.whatsAround.ws.model.requests.CommentRequest;
import com.garrino.api.whatsAround.ws.model.requests.ContactRequest;
import com.garrino.api.whatsAround.ws.model.requests.GeoSearchRequest;
import com.garrino.api.whatsAround.ws.model.requests.GeoSelection;
import com.garrino.api.whatsAround.ws.model.requests.RepresentRequest;
import com.garrino.api.whatsAround.ws.model.requests.TextualSearchRequest;
import com.garrino.api.whatsAround.ws.model.responses.Comment;
import com.garrino.api.whatsAround.ws.model.responses.ContactResponse;
import com.garrino.api.whatsAround.ws.model.responses.LicensesResponse;
import com.garrino.api.whatsAround.ws.model.responses.RepresentResponse;
import com.garrino.api.whatsAround.ws.model.responses.School;
import com.garrino.api.whatsAround.ws.model.responses.SchoolsResponse;

import rx.Observable;

/**
 * Root class for the API communications through controllers.
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public class WhatsAround implements RetrofitProvider.RetrofitConsumer {

    // Sent as the limit for both geographic and textual searches; no page offset is passed here.
    public static final int DEFAULT_LIMIT_PER_PAGE = 50;
    private static final String TAG = WhatsAround.class.getSimpleName();
    private static String baseUrl;
    private static DrivingSchoolApi service;

    public static final int MAX_MARK = 20;


    /**
     * return the licenses entities, implements by {@link #service()} and {@link DrivingSchoolApi#fetchLicenses()}.
     *
     * @return Rx observable.
     */
    public static Observable<LicensesResponse> getLicenses() {
        // Read calls go out without RxAuthTokenizer. Only the comment, representative and contact
        // posts are wrapped with needToken.
        return service().fetchLicenses();
    }

    /**
     * return the school, implements by {@link DrivingSchoolApi#fetchSchoolWithComment(int)} or {@link DrivingSchoolApi#fetchSchool(int)} depending on {@code fetchComments}.
     *
     * @param schoolId      id's school wanted
     * @param fetchComments need to fetch comments of school use switch needed webservices (true for {@link DrivingSchoolApi#fetchSchoolWithComment(int)}).
     * @return Rx observable.
     */
    public static Observable<School> getSchool(int schoolId, boolean fetchComments) {
        // Only one request is made either way; fetchComments picks which endpoint.
        return ((fetchComments) ? service().fetchSchoolWithComment(schoolId) :
                service().fetchSchool(schoolId));
    }

    /**
     * return the list of schools, implements by {@link #service()} and {@link DrivingSchoolApi#searchGeo(GeoSearchRequest, String, Integer)}.
     *
     * @param selection      the geographic selection on the map to know the school around
     * @param sortBy         direction of the sort data.
     * @param minMark        minimum mark of the schools
     * @param premiumOnly    true if the request want only premium driving school
     * @return Rx observable.
     */
    public static Observable<SchoolsResponse> getSchoolsByGeoSelection(GeoSelection selection, SortBy sortBy, int minMark, boolean premiumOnly) {
        GeoSearchRequest request = RequestFactory.createGeoSearchRequest(selection, minMark, premiumOnly);

        // A null sortBy is passed on as null rather than as a string.
        return service().searchGeo(request, (sortBy == null) ? null : sortBy.toString(), DEFAULT_LIMIT_PER_PAGE);
    }

    /**
     * return the list of schools, implements by {@link #service()} and {@link DrivingSchoolApi#searchTextual(TextualSearchRequest, String, Integer)}.
     *
     * @param search         define the where we want search driving school
     * @param sortBy         direction of the sort data.
     * @param minMark        the minimum mark the school must have
     * @param premiumOnly    true if the request want only premium driving school
     * @return Rx observable.
     */
    public static Observable<SchoolsResponse> searchSchools(String search, SortBy sortBy, int minMark, boolean premiumOnly) {
        TextualSearchRequest searchRequest = RequestFactory.createTextualSearchRequest(search, minMark, premiumOnly);
        return service().searchTextual(searchRequest, (sortBy == null) ? null : sortBy.toString(), DEFAULT_LIMIT_PER_PAGE);
    }

    /**
     * post an User comment on a school (identify by id), implements by {@link RxAuthTokenizer#needToken(Observable)} and {@link #service()} and {@link DrivingSchoolApi#postComment(int, CommentRequest)}.
     *
     * @param schoolId School id which want post the comment
     * @param text User comment
     * @param receptionMark Mark of reception on the school
     * @param instructorsMark Mark of team instructor on the school
     * @param qualityPriceRatioMark Mark of ratio price-quality on the school
     * @return Rx observable.
     */
    public static Observable<Comment> postNewComment(int schoolId, String text, int receptionMark, int instructorsMark, int qualityPriceRatioMark) {
        CommentRequest request = RequestFactory.createCommentRequest(text, receptionMark, instructorsMark, qualityPriceRatioMark);
        Observable<Comment> observable = service().postComment(schoolId, request);

        // Only the wrapped observable is returned, never the bare one from postComment.
        return RxAuthTokenizer.needToken(observable);
    }

    /**
     * apply for representative of a school, implements by {@link RxAuthTokenizer#needToken(Observable)} and {@link #service()} and {@link DrivingSchoolApi#postRepresentative(int, RepresentRequest)}.
     *
     * @param schoolId School id which want apply for representative
     * @param firstName candidate firstname
     * @param lastName candidate lastname
     * @param job candidate current job
     * @param comment candidate comment
     * @param phoneNumber candidate phone number
     * @return Rx observable.
     */
    public static Observable<RepresentResponse> createRepresentative(int schoolId, String firstName, String lastName, String job, String comment, String phoneNumber) {
        RepresentRequest representRequest = RequestFactory.createRepresentRequest(firstName, lastName, job, comment, phoneNumber);
        return RxAuthTokenizer.needToken(service().postRepresentative(schoolId, representRequest));
    }

    /**
     * ask to be contacted, implements by {@link RxAuthTokenizer#needToken(Observable)} and {@link #service()} and {@link DrivingSchoolApi#postContact(int, ContactRequest)}.
     *
     * @param pointOfInterestId id of the point of interest to contact
     * @param firstName candidate firstname
     * @param lastName candidate lastname
     * @param phoneNumber candidate phone number
     * @param comment candidate comment
     * @param licenseId wanted license id
     * @param hasFailedLicense true it the candidate already failed the license (same request on {@code licenseId})
     * @return Rx observable.
     */
    public static Observable<ContactResponse> beContacted(int pointOfInterestId, String firstName, String lastName, String phoneNumber, String comment, int licenseId, boolean hasFailedLicense) {
        ContactRequest contactRequest = RequestFactory.createContactRequest(firstName, lastName, phoneNumber, comment, licenseId, hasFailedLicense);
        return RxAuthTokenizer.needToken(service().postContact(pointOfInterestId, contactRequest));
    }

    /**
     * return service, creating it if needed.
     *
     * @return entry point.
     */
    private static DrivingSchoolApi service() {
        // The service is cached, so a change of Config server mode takes effect only after
        // resetRetrofit().
        ensureService();
        return service;
    }

    /**
     * Configure the connector object to the WebService referencing the
     * endpoint.
     */
    private static void ensureService() {
        if (service == null) {
            Config.ApiMode serverMode = Config.getServerMode();
            // Must run before the provider is built, since the provider reads baseUrl.
            configureBaseUrl(serverMode);
            RetrofitProvider provider = new RetrofitProvider(baseUrl, WhatsAround.class);

            service = provider.build().create(DrivingSchoolApi.class);
        }
    }

    private static void configureBaseUrl(Config.ApiMode mode) {
        // Any mode other than PREPROD, PROD included, uses the production URL. A null mode throws
        // NullPointerException in the switch.
        switch (mode) {
            case PREPROD:
                baseUrl = "https://preprod.api.example/api/v1/";
                break;
            case PROD:
            default:
                baseUrl = "https://www.api.example/api/v1/";
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetRetrofit() {
        // The next call to service() reads the server mode again and builds a new provider.
        service = null;
    }
}
