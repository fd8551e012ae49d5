/*
 * Builds a view holder around a header widget that fills the parent's width and wraps its content
 * in height. Nothing binds data to it.
 */
package com.garrino.gak.entities.inApp.internal.ui.home.pages.internal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.ui.widgets.InAppHeaderView;

public class InAppHeaderViewHolder extends RecyclerView.ViewHolder {

    private InAppHeaderViewHolder(View itemView) {
        super(itemView);
    }

    static public class Builder {

        private final InAppHeaderView item;
        private InAppHeaderViewHolder result;

        /**
         * The holder is created here in the constructor, so every call to build on one builder
         * returns the same instance.
         */
        public Builder(Context context) {
            this.item = new InAppHeaderView(context);
            this.item.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
            this.result = new InAppHeaderViewHolder(item);
        }

        public InAppHeaderViewHolder build() {
            return result;
        }
    }
}
