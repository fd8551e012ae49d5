/*
 * Shows a list of advantage rows in a RecyclerView, each with an icon, an optional colored title
 * and a content text. setData copies the given items into the adapter's own list and redraws the
 * whole view. onBindViewHolder then reads the item at each position into the views that
 * AdvantageViewHolder looked up once, when the row was inflated.
 */
package com.garrino.genericak.ui.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.gak.configuration.home.AdvantageSubscribeItem;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class AdvantageLoginAdapter extends RecyclerView.Adapter<AdvantageLoginAdapter.AdvantageViewHolder> {

    /**
     * Never null, because setData only refills this list; getItemCount is zero until the first
     * non-null setData.
     */
    private ArrayList<AdvantageSubscribeItem> advantagesList = new ArrayList<>();

    @Override
    public AdvantageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advantage_authentication, parent, false);
        return new AdvantageViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(AdvantageViewHolder holder, int position) {
        final AdvantageSubscribeItem advantageSubscribeItem = advantagesList.get(position);

        // Rows are recycled, so visibility is set in both branches; otherwise a row reused from a
        // titled item would keep showing the old title.
        if (advantageSubscribeItem.getTitle() != null) {
            holder.advantageTitle.setVisibility(View.VISIBLE);
            holder.advantageTitle.setText(advantageSubscribeItem.getTitle());
            // The title color must be a string that Color.parseColor accepts, such as a #RRGGBB
            // value, or binding throws.
            holder.advantageTitle.setTextColor(Color.parseColor(advantageSubscribeItem.getTitleColor()));
        } else {
            holder.advantageTitle.setVisibility(View.GONE);
        }
        holder.advantageIcon.setImageResource(advantageSubscribeItem.getIconResId());
        holder.advantageContent.setText(advantageSubscribeItem.getContent());
    }

    @Override
    public int getItemCount() {
        return advantagesList.size();
    }

    public void setData(ArrayList<AdvantageSubscribeItem> listAdvantages) {
        // A null list is ignored and the rows already shown stay.
        if (listAdvantages != null) {
            advantagesList.clear();
            advantagesList.addAll(listAdvantages);
            notifyDataSetChanged();
        }
    }

    static class AdvantageViewHolder extends RecyclerView.ViewHolder {
        ImageView advantageIcon;
        TextView advantageTitle, advantageContent;

        AdvantageViewHolder(View itemView) {
            super(itemView);
            this.advantageIcon = (ImageView) itemView.findViewById(R.id.advantage_icon);
            this.advantageTitle = (TextView) itemView.findViewById(R.id.advantage_title);
            this.advantageContent = (TextView) itemView.findViewById(R.id.advantage_content);
        }
    }
}
