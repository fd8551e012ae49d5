package com.garrino.gak.libEntities.map.ui.home.pages.internal.leaveComment;

import com.garrino.api.whatsAround.ws.model.responses.Comment;

/**
 * a comment is posted (positive or not)
 */
public interface LeaveCommentCallback {
    /**
     * Success receives the posted comment; onError carries no cause.
     */
    void onPosted(Comment comment);

    void onError();
}
