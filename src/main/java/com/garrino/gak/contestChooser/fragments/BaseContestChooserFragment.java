/*
 * Shared base for the chooser steps. It reads a node path from the arguments, resolves it in the
 * configured contest tree, and hands the node to the subclass to list. Subclasses supply the
 * layout and list widget and decide in onContestChosen what a tap does, and the shared listener
 * forwards every selection there. startNextActivity saves the chosen contest and leaves the
 * chooser.
 */
package com.garrino.gak.contestChooser.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ContestTree;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.contestChooser.ContestChooserListener;
import com.garrino.gak.contestChooser.activities.ContestChooserActivity;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.garrino.genericak.utils.PrefUtils;

public abstract class BaseContestChooserFragment extends PageFragment
{

	/**
	 * An empty path means the tree root, and getNodeFromPath treats null the same way through
	 * TextUtils.isEmpty.
	 */
	protected String nodePath = "";
	protected ContestChooserListener contestChooserListener = new ContestChooserListener()
	{
		@Override
		public void onContestSelected(ContestNode contestNode)
		{
			onContestChosen(contestNode);
		}
	};

	public static Bundle buildBundle(String nodePath)
	{
		Bundle bundle = new Bundle();
		bundle.putString(ContestChooserActivity.EXTRA_KEY_NODE_PATH, nodePath);
		return bundle;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			// getString returns null when the key is absent, which still resolves to the root.
			nodePath = arguments.getString(ContestChooserActivity.EXTRA_KEY_NODE_PATH);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The view hierarchy exists at this point, so subclasses can fill the list widget they
		// captured in onCreateView.
		initContestList(getNodeFromPath(nodePath));
	}

	protected abstract int getLayoutId();
	protected abstract void initContestList(ContestNode node);

	protected ContestNode getNodeFromPath(String nodePath)
	{
		ContestTree contestTree = GAKConfigurator.GAK_CONFIGURATOR.getContestTree();
		return TextUtils.isEmpty(nodePath) ? contestTree.getRoot() : contestTree.getNode(nodePath);
	}

	protected void trackAction(ContestNode contestNode, int trackViewResId)
	{
		// The event label is formatted from the node's name, and trackViewResId picks the tracked
		// view.
		GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackAction(trackViewResId, getString(R.string.appTrackingEventContestChoose, contestNode.getName()));
	}

	protected void startNextActivity(ContestNode contestNode)
	{
		// The chooser activity is finished before the next screen starts, so back from there does
		// not return to it.
		getActivity().finish();
		PrefUtils.Global.saveContest(contestNode);
		// As the splash screen does at a later start: the chosen contest's entities start now.
		GAKConfigurator.GAK_CONFIGURATOR.initConfiguredEntities();
		Intent intent = new Intent(getActivity(), GAK_ScreenflowHelper.getNextActivityAfterContestNodeChosen());
		startActivity(intent);
	}

	protected abstract void onContestChosen(ContestNode contestNode);

}
