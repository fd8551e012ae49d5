/*
 * Binds a generated quiz row into a plain grid card that shows the name from column 1 and a lock
 * that depends only on the user's subscription. setData wires the click handler with the bound
 * position, sets the title, then starts an asynchronous subscription check that updates the lock
 * and the access text.
 */
package com.garrino.gak.ui.home.pages.quiz.viewHolder;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.api.DigiApi;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractCursorViewHolder;

import rx.Subscriber;

public class QuizGeneratedGridViewHolder extends AbstractCursorViewHolder {

    private TextView tvTitle;
    private CardView cardContainer;
    private ImageView imageLock;
    private TextView tvAccess;

    public QuizGeneratedGridViewHolder(ViewGroup parent, ViewHolderListener viewHolderListener) {
        super(buildBaseLayout(parent), viewHolderListener);

        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        cardContainer = (CardView) itemView.findViewById(R.id.cardView);
        imageLock = (ImageView) itemView.findViewById(R.id.image_lock);
        tvAccess = (TextView) itemView.findViewById(R.id.tv_access);
    }

    protected static View buildBaseLayout(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching to the parent; item_grid_card must contain the four ids
        // looked up in the constructor.
        return inflater.inflate(R.layout.item_grid_card, parent, false);
    }

    @Override
    public void onClick(View view){
        // Only delegates to the base implementation.
        super.onClick(view);
    }

    @Override
    public void setData(Cursor cursor){
        updateListener(cursor);
        updateLayout(cursor);
        // Runs for every row and consults no per-quiz premium flag, so once the check answers,
        // every card shows the same lock state.
        updateLayoutWithPremiumAccess();
    }

    private void updateListener(Cursor cursor) {
        // Captured at bind time, so a click reports the row this holder was last bound to.
        final int cursorPosition = cursor.getPosition();
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolderListener.onClickViewHolder(cursorPosition);
            }
        });
    }

    private void updateLayout(Cursor cursor) {
        updateTitle(cursor);
    }

    private void updateTitle(Cursor cursor) {
        String name = cursor.getString(1);
        tvTitle.setText(name);
    }

    private void updateLayoutWithPremiumAccess() {
        // Until onNext arrives, and for good if onError fires, the lock and access text keep
        // whatever the layout or a previous bind left.
        DigiApi.RxAuth.isSubscribed()
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(final Boolean isPremium) {

                        if (isPremium) {
                            imageLock.setVisibility(View.GONE);
                            tvAccess.setText(R.string.start_simulation);
                        } else {
                            imageLock.setVisibility(View.VISIBLE);
                            tvAccess.setText(R.string.premium_access);
                        }
                    }
                });
    }
}
