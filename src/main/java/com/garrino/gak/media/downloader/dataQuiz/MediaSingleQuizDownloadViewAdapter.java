package com.garrino.gak.media.downloader.dataQuiz;

import android.content.Context;

import com.garrino.gak.media.downloader.base.MediaAllDownloadViewAdapter;
import com.garrino.genericak.R;

/**
 * This class adapts download fragment UI depending on the type of download : full data or for one quiz
 */

public class MediaSingleQuizDownloadViewAdapter extends MediaAllDownloadViewAdapter {

    public MediaSingleQuizDownloadViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected String retrieveContestText() {
        return context.getString(R.string.download_single_quiz_data_contest);
    }

}
