/*
 * Shows the current contest's name and logo, plus a button that returns to the contest chooser.
 * The name comes from the configurator's information sheet, which prefers the title over the name.
 * The logo comes from the current contest node, or from its nearest ancestor that has an icon.
 */
package com.garrino.gak.ui.home.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.contestChooser.activities.ContestChooserActivity;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.PrefUtils;

/**
 * Template fragment for MyContest.
 * contains the following properties:
 * - Contest name and logo
 * - Button to return to ContestChooser
 *
 */
public class ContestFragment extends PageFragment {
    private TextView tvContestName;

    public ContestFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_contest, container, false);
        // bindView must run first, because setTvContestName writes to the text view field that
        // bindView assigns.
        bindView(view);
        setTvContestName();
        return view;
    }

    private void bindView(View view) {
        ImageView contestLogo = (ImageView) view.findViewById(R.id.contestLogo);
        Button contestSwitch = (Button) view.findViewById(R.id.contestSwitch);
        tvContestName = (TextView) view.findViewById(R.id.contestName);

        //Use current ContestNode to build the contest logo
        ContestNode node = PrefUtils.Global.getCurrentContestNode();
        contestLogo.setImageResource(getContestLogoResId(node));

        contestSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAndStartContestChooser();
            }
        });
    }

    private void setTvContestName() {
        if (GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getTitle() != null) {
            tvContestName.setText(GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getTitle());
        } else {
            tvContestName.setText(GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getName());
        }
    }

    /**
     * Walks up from the node until an information sheet reports an icon other than -1. For
     * example, a node with -1 whose parent has an icon gets the parent's icon. A null node, or a
     * chain where no node has an icon, falls back to the launcher icon.
     */
    private int getContestLogoResId(ContestNode node) {
        int contestLogoResId = -1;

        while (node != null) {
            contestLogoResId = node.getInformationSheet().getIconId();
            if (contestLogoResId == -1) {
                node = node.getParent();
            } else {
                node = null;
            }
        }

        if (contestLogoResId == -1) {
            contestLogoResId = R.mipmap.ic_launcher;
        }

        return contestLogoResId;
    }

    private void resetAndStartContestChooser() {
        Intent intent = new Intent(getContext(), ContestChooserActivity.class);
        startActivity(intent);
        // Finishing the current activity after starting the chooser leaves the chooser in its
        // place.
        getActivity().finish();
    }
}
