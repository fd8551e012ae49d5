/*
 * Shows a single page, taken from the launching intent's data URI, in a full-screen WebView with a
 * bottom sheet, and closes itself as soon as the user leaves that page or hides the sheet.
 * onCreate inflates the layout before both setup steps, since each looks up its view by id. The
 * page URL is captured once and compared against every later navigation, so the activity stays
 * open only while the WebView shows that exact address.
 */
package com.garrino.api.cyvivikAuth.ui.postRegistration;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrino.api.cyvivikAuth.R;

/**
 * Small activity fully hosting a post registration web URL
 * along with a bottom sheet enabling to cancel registration tasks.
 *
 * @see android.support.design.widget.BottomSheetBehavior
 */
public class PostRegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_registration_tasks);

        setupWebView();
        setupBottomSheet();
    }

    private void setupWebView() {
        final WebView webView = (WebView) findViewById(R.id.webView);
        // The intent must carry a data URI; its string form is the only URL the WebView may show.
        final String expectedUrl = getIntent().getData().toString();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Exact string match: a trailing slash, an added query or a fragment counts as a
                // different URL and closes the activity.
                if (TextUtils.equals(url, expectedUrl)) {
                    // Let the WebView load the expected page
                    return false;

                } else {
                    // Close the Activity
                    finish();
                    return true;
                }
            }
        });
        webView.loadUrl(expectedUrl);
    }

    private void setupBottomSheet() {
        View bottomSheet = findViewById(R.id.bottomSheet);

        BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(final @NonNull View bottomSheet, int newState) {
                // Dragging the sheet away ends the activity the same way leaving the page does.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                }
            }

            @Override
            public void onSlide(final @NonNull View bottomSheet, float slideOffset) {
                // Nothing to do
            }
        });
    }
}
