/*
 * Inflates one chooser row and wraps it in a view holder, and the RecyclerView's context can
 * override both. When that context implements ContestChooserItemCustomization, its layout id
 * replaces the default one. Its view holder is used unless it returns null, and then the default
 * holder wraps the custom view.
 */
package com.garrino.gak.contestChooser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.garrino.genericak.R;

class ContestChooserViewHolderBuilder
{
	private final Context context;
	private final RecyclerView parent;
	private final LayoutInflater inflater;

	public ContestChooserViewHolderBuilder(RecyclerView parent)
	{
		this.context = parent.getContext();
		this.parent = parent;
		inflater = LayoutInflater.from(context);
	}

	public ContestChooserViewHolder build()
	{
		// attachToRoot is false because RecyclerView attaches rows itself, while parent still
		// supplies the layout params.
		View view = inflater.inflate(getItemLayout(context), parent, false);
		return getViewHolder(view);
	}

	private ContestChooserViewHolder getViewHolder(View view)
	{
		if (viewIsCustomizable())
		{
			ContestChooserViewHolder customViewHolder = ((ContestChooserItemCustomization) context).onGetContestTypeConfigItemViewHolder(view);
			if (customViewHolder != null)
			{
				return customViewHolder;
			}
		}
		return new ContestChooserViewHolder(view);
	}

	private int getItemLayout(Context context)
	{
		return viewIsCustomizable()
				? ((ContestChooserItemCustomization) context).onGetContestTypeChooserItemResId()
				: R.layout.item_contest_chooser_recycler;
	}

	private boolean viewIsCustomizable()
	{
		return context instanceof ContestChooserItemCustomization;
	}
}
