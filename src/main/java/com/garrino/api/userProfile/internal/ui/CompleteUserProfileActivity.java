/*
 * Hosts a bottom sheet that holds the profile-completion fragment and reports the outcome when the
 * screen closes. buildIntent puts the redirect URL in the intent, and onCreate hands that URL to a
 * new fragment. The fragment later calls handleEnd to record success or failure. Every route out
 * goes through finish, which passes the stored completed flag to ProfileCompletionReporter before
 * closing. Those routes are handleEnd, the sheet being swiped hidden, and the default back
 * handling.
 */
package com.garrino.api.userProfile.internal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrino.api.userProfile.R;
import com.garrino.api.userProfile.internal.ProfileCompletionReporter;

/**
 * responsible to show the bottomSheet (holding webView).
 */

public class CompleteUserProfileActivity extends AppCompatActivity {

    /**
     * Outcome sent on finish. It stays false unless handleEnd set it, so hiding the sheet by hand
     * reports an incomplete profile.
     */
    private boolean completed;

    public static Intent buildIntent(Context context, String url) {
        Intent intent = new Intent(context, CompleteUserProfileActivity.class);
        intent.putExtra(CompleteUserProfileBottomSheetFragment.KEY_REDIRECT_URL, url);
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_user_profile);
        setupBottomSheet();

        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and adding one here would stack a second copy under the same tag.
        if (null == savedInstanceState) {
            String url = getIntent().getStringExtra(CompleteUserProfileBottomSheetFragment.KEY_REDIRECT_URL);
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction()
                    .add(R.id.fragmentContainer, CompleteUserProfileBottomSheetFragment.build(url), CompleteUserProfileBottomSheetFragment.TAG)
                    .commit();
            // Runs the add right away, so the fragment is attached by the time onCreate returns.
            manager.executePendingTransactions();
        }
    }

    private void setupBottomSheet() {
        View bottomSheet = findViewById(R.id.bottomSheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet opens fully at once. Only when it reaches the hidden state does the callback
        // below close the activity.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // nothing to do
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        // Reporting happens inside finish itself, so every way of closing sends exactly the flag
        // held at that moment.
        ProfileCompletionReporter.notifySubscribers(completed);
        super.finish();
    }

    /**
     * ends the process, finishing this activity.
     *
     * @param isCompleted true if the process should be considered as completed, else false.
     */
    public void handleEnd(boolean isCompleted) {
        // The flag must be set before finish, which reads it.
        this.completed = isCompleted;
        finish();
    }
}
