/*
 * Feeds a list of comments to a RecyclerView. Each row inflates item_comment into a
 * CommentViewHolder, and binding passes the row's position and then the comment at that position.
 * The list passed in is held by reference, not copied, so changes to it appear only after the
 * caller notifies the adapter.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.comments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.api.whatsAround.ws.model.responses.Comment;
import com.garrino.genericak.R;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder>
{
	private LayoutInflater inflater;
	private List<Comment>  comments;

	public CommentsAdapter(Context context, List<Comment> comments)
	{
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	@Override
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemLayoutView = inflater.inflate(R.layout.item_comment, parent, false);
		// Rows created here get no ViewHolderListener.
		return new CommentViewHolder(itemLayoutView, null);
	}

	@Override
	public void onBindViewHolder(CommentViewHolder viewHolder, int position)
	{
		// The position is bound before the data so the holder already knows its row when setData
		// runs.
		viewHolder.bindPosition(position);
		viewHolder.setData(comments.get(position));
	}

	@Override
	public int getItemCount()
	{
		return comments.size();
	}
}
