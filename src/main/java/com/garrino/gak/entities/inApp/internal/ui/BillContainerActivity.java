/*
 * Hosts the billing screen: it applies the contest theme before inflating its layout, starts the
 * billing manager, and offers each activity result to that manager first. A result goes to the
 * default handling only when the manager does not consume it.
 */
package com.garrino.gak.entities.inApp.internal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKActivityHelper;

public class BillContainerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout inflates with it.
        GAKActivityHelper.initContestTypeTheme(this);
        setContentView(R.layout.activity_bill_container);
        HillaryAkaBillManager.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!HillaryAkaBillManager.handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
