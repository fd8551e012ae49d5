/*
 * Receives the result of posting a representative form: the response, or an error.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.representSchool;

import com.garrino.api.whatsAround.ws.model.responses.RepresentResponse;

public interface RepresentSchoolCallback {

    void onPosted(RepresentResponse representResponse);

    void onError();
}
