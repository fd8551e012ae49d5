/*
 * Pages through the children of one contest node in a ViewPager, one page per child.
 * instantiateItem inflates each page fresh and fillPage fills it with the child's icon, its
 * description when there is one, and a set of buttons from addPageButtons. Every button reports a
 * node to the shared ContestChooserListener. A leaf child gets a single choose button that selects
 * the child itself. Any other child gets one button per grandchild, and each of those selects its
 * grandchild.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.configuration.contestTree.InformationSheet;
import com.garrino.gak.contestChooser.ContestChooserListener;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class ContestPagerAdapter extends PagerAdapter {

	private final LayoutInflater inflater;

	private Context context;
	private ArrayList<ContestNode> pageNodes;
	private ContestChooserListener contestChooserListener;

	public ContestPagerAdapter(Context context, ContestNode parent, ContestChooserListener contestChooserListener) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Every getCount and getPageTitle call reads this children list, so the page count and
		// titles come from it.
		this.pageNodes = parent.getChildren();
		this.contestChooserListener = contestChooserListener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View item;

		item = inflater.inflate(R.layout.item_constest_chooser_pager, container, false);
		fillPage(item, position);
		container.addView(item);
		return item;
	}

	private void fillPage(View item, int position) {
		ImageView iconContest;
		TextView descContest;

		iconContest = (ImageView) item.findViewById(R.id.contestIcon);
		descContest = (TextView) item.findViewById(R.id.contestDesc);

		ContestNode pageContestNode = pageNodes.get(position);
		InformationSheet informationSheet = pageContestNode.getInformationSheet();

		iconContest.setImageResource(informationSheet.getIconId());

		String contestDataString = informationSheet.getDescription();
		// TextUtils.isEmpty treats both null and an empty string as no description, and the text
		// view is then hidden.
		if (TextUtils.isEmpty(contestDataString)) {
			descContest.setVisibility(View.GONE);
		} else {
  			descContest.setVisibility(View.VISIBLE);
  			descContest.setText(contestDataString);
		}

		// The page was just inflated, so the button container starts empty and buttons never pile
		// up across rebuilds.
		addPageButtons(item, pageContestNode);
	}

	private void addPageButtons(View item, ContestNode pageContestNode) {
		LinearLayout buttonContainer;

		buttonContainer = (LinearLayout) item.findViewById(R.id.buttonContainer);
		if (pageContestNode.isLeaf()) {
			buildValidationButton(buttonContainer, pageContestNode);
		}
		else {
			buildChoiceListButtons(buttonContainer, pageContestNode);
		}
	}

	private void buildValidationButton(LinearLayout buttonContainer, final ContestNode pageNode) {
		String buttonLabel = context.getString(R.string.contestChooserButtonChoose);
		addButton(buttonContainer, buildButtonNodeClickListener(pageNode), buttonLabel);
	}

	private void buildChoiceListButtons(LinearLayout buttonContainer, ContestNode pageNode) {
		for (final ContestNode childNode : pageNode.getChildren()) {
			addButton(buttonContainer, buildButtonNodeClickListener(childNode), childNode.getInformationSheet().getName());
		}
	}

	private View.OnClickListener buildButtonNodeClickListener(final ContestNode node) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContestPagerAdapter.this.contestChooserListener.onContestSelected(node);
			}
		};
	}

	/**
	 * To make a dynamic button built in the same way as the ones in XML
	 */
	private void addButton(ViewGroup buttonContainer, View.OnClickListener onClickListener, String label) {
		AppCompatButton button;

		// Wrapping the context with the ContestChooserButton style lets this button, built in
		// code, take its attributes from that theme.
		button = new AppCompatButton(new ContextThemeWrapper(context, R.style.ContestChooserButton));
		button.setText(label);
		button.setOnClickListener(onClickListener);
        // Each button fills the container's width and is only as tall as its content.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		buttonContainer.addView(button);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pageNodes.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and rebuild every page after
		// notifyDataSetChanged, instead of keeping the existing views.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pageNodes.get(position).getInformationSheet().getName();
	}
}
