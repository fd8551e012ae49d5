/*
 * Reports a contact request's outcome: the server's response, or a failure without details.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.becontacted;

import com.garrino.api.whatsAround.ws.model.responses.ContactResponse;

public interface BeContactedCallback {
  void onPosted(ContactResponse contactResponse);
  void onError();
}
