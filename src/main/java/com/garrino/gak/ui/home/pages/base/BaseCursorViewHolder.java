/*
 * Base row for cursor-backed lists whose extra views are chosen by a ConfigViewHolder. The
 * constructor inflates a shared row layout, asks the subclass for its config and then adds the
 * decoration image, state silhouette and score silhouette the config asks for. On each bind,
 * setData runs the subclass hooks in a fixed order: state, then title, description, additional
 * text and the optional progress, score and media parts, then visibility.
 */
package com.garrino.gak.ui.home.pages.base;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.ui.home.pages.base.recycler.ConfigViewHolder;
import com.garrino.genericak.R;
import com.garrino.silhouetteProgressView.SPImageView;
import com.garrino.silhouetteProgressView.SPTextView;
import com.garrino.silhouetteProgressView.SilhouetteProgressView;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractCursorViewHolder;

public abstract class BaseCursorViewHolder extends AbstractCursorViewHolder {

    public enum State {Ready, InProgress, Done}
    /**
     * Its only use here is this declaration; subclasses hold it.
     */
    protected State state;
    /**
     * Points at silhouetteState or silhouetteScore once retrieveProgressView has run; null until
     * then.
     */
    protected SilhouetteProgressView silhouetteProgress;

    protected Context context;
    protected ConfigViewHolder config;

    protected TextView tvTitle;
    protected TextView tvDescription;
    protected TextView tvAdditionalText;

    protected ImageView imageDecoration;
    protected SPImageView silhouetteState;
    protected SPTextView silhouetteScore;

    /**
     * buildConfig and buildItemView run inside this constructor, before a subclass's own field
     * initialisers, so neither may depend on subclass instance fields.
     */
    public BaseCursorViewHolder(ViewGroup parent, ViewHolderListener viewHolderListener) {
        super(buildBaseLayout(parent), viewHolderListener);
        this.context = parent.getContext();
        // Read once here, so the views added in buildItemView and the checks made in updateLayout
        // always use the same flags.
        this.config = buildConfig();
        this.tvTitle = (TextView) itemView.findViewById(R.id.row_title_tv);
        this.tvDescription = (TextView) itemView.findViewById(R.id.row_desc_tv);
        this.tvAdditionalText = (TextView) itemView.findViewById(R.id.row_additional_tv);

        buildItemView(itemView);
    }

    private static View buildBaseLayout(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.dynamic_item_recycler, parent, false);
    }

    /**
     * The optional views are null unless their flag is set. With a decoration, the decoration goes
     * first and state, then score, are appended after the existing children. Without one, each is
     * inserted at index 0, so with both flags on, the score ends up before the state.
     */
    protected View buildItemView(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // add config options
        LinearLayout itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
        if (config.hasImageDecoration()) {
            // Inflating with the container but attach set to false gives the view the container's
            // layout params, leaving addView to decide its position.
            imageDecoration = (ImageView) layoutInflater.inflate(R.layout.view_image_decoration, itemContainer, false);
            itemContainer.addView(imageDecoration, 0);
            if (config.hasSilhouetteState()) {
                silhouetteState = (SPImageView) layoutInflater.inflate(R.layout.view_silhouette_state, itemContainer, false);
                itemContainer.addView(silhouetteState);
            }
            if (config.hasSilhouetteScore()) {
                silhouetteScore = (SPTextView) layoutInflater.inflate(R.layout.view_silhouette_score, itemContainer, false);
                itemContainer.addView(silhouetteScore);
            }
        } else {
            if (config.hasSilhouetteState()) {
                silhouetteState = (SPImageView) layoutInflater.inflate(R.layout.view_silhouette_state, itemContainer, false);
                itemContainer.addView(silhouetteState, 0);
            }
            if (config.hasSilhouetteScore()) {
                silhouetteScore = (SPTextView) layoutInflater.inflate(R.layout.view_silhouette_score, itemContainer, false);
                itemContainer.addView(silhouetteScore, 0);
            }
        }

        return view;
    }

    protected abstract ConfigViewHolder buildConfig();

    @Override
    public void setData(Cursor cursor) {
        updateState(cursor);
        updateLayout(cursor);
        toggleVisibility();
    }

    protected void updateLayout(Cursor cursor) {
        updateTitle(cursor);
        updateDescription(cursor);
        updateAdditionalText(cursor);
        // retrieveProgressView must run before updateProgress so that silhouetteProgress points at
        // the right view for this row.
        if (config.hasProgressView()) {
            retrieveProgressView();
            updateProgress(cursor);
        }
        if (config.hasSilhouetteScore()) {
            updateScore(cursor);
        }
        if (config.hasMediaView()) {
            updateMedia(cursor);
        }
    }

    protected abstract void updateState(Cursor cursor);

    /**
     * Prefers the state silhouette over the score one. When neither flag is set, the field keeps
     * its previous value, which is null unless a subclass sets it.
     */
    protected void retrieveProgressView() {
        if (config.hasSilhouetteState()) {
            silhouetteProgress = silhouetteState;
        } else if (config.hasSilhouetteScore()) {
            silhouetteProgress = silhouetteScore;
        }
    }

    protected abstract void updateTitle(Cursor cursor);
    protected abstract void updateDescription(Cursor cursor);
    protected abstract void updateAdditionalText(Cursor cursor);
    protected abstract void updateProgress(Cursor cursor);
    protected abstract void updateScore(Cursor cursor);
    protected abstract void updateMedia(Cursor cursor);

    protected abstract void toggleVisibility();

}
