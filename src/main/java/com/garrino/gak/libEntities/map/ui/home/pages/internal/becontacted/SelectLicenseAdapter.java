/*
 * Feeds the license spinner from its own list rather than from ArrayAdapter's storage, with a
 * placeholder entry at position 0. getCount, getItem, getView and getDropDownView all read that
 * list, so licenses must be added through setData. Position 0 is drawn bold and reported as
 * disabled.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.becontacted;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrino.api.whatsAround.ws.model.responses.License;
import com.garrino.genericak.R;

import java.util.ArrayList;
import java.util.List;

public class SelectLicenseAdapter extends ArrayAdapter<License> {

  private Activity activity;
  /**
   * Backing list for every position; starts empty.
   */
  private List<License> licenseList = new ArrayList<>();

  public SelectLicenseAdapter(Context context, int resource) {
    super(context, resource);
    // The context must be an Activity or this cast throws.
    activity = (Activity) context;
  }

  public void setData(List<License> listLicense) {
    if (listLicense != null) {
      // Appends after any existing entries such as the placeholder; a null list leaves both the
      // list and the spinner unchanged.
      licenseList.addAll(listLicense);
      notifyDataSetChanged();
    }
  }

  public void insertFirstItem(String defaultText, int position) {
    // Only the name is set, so the placeholder's id is whatever License holds by default.
    License test = new License();
    test.setName(defaultText);
    // Does not notify; in the fragment this runs before the adapter is attached to the spinner.
    licenseList.add(position, test);
  }

  @Override public int getCount() {
    return licenseList.size();
  }

  @Override public License getItem(int position) {
    return licenseList.get(position);
  }

  @Override public long getItemId(int position) {
    // Ids are positions, not license ids; those are read through getItem.
    return position;
  }

  @Override @NonNull public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null) {
      // Inflates from the parent's context, which must also be an Activity for this cast.
      LayoutInflater inflater = ((Activity) parent.getContext()).getLayoutInflater();
      rowView = inflater.inflate(R.layout.select_license_item, parent, false);
    }
    TextView licenseName = (TextView) rowView.findViewById(R.id.license_name);
    licenseName.setText(licenseList.get(position).getName());

    // The row's tag carries the license id of the entry it shows.
    licenseName.setTag(licenseList.get(position).getId());
    if (position == 0) {
      licenseName.setTypeface(Typeface.DEFAULT_BOLD);
    }
    return rowView;
  }

  @Override public boolean isEnabled(int position) {
    // Disables the placeholder so it cannot be picked from the list, although it still shows as
    // the initial selection.
    return position != 0 && super.isEnabled(position);
  }

  @Override @NonNull public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null) {
      LayoutInflater inflater = ((Activity) parent.getContext()).getLayoutInflater();
      rowView = inflater.inflate(R.layout.select_license_item, parent, false);
    }
    TextView licenseName = (TextView) rowView.findViewById(R.id.license_name);
    // Position 0 is bold here as well, so the placeholder looks the same in the list and in the
    // closed spinner.
    if (position == 0) {
      licenseName.setTypeface(Typeface.DEFAULT_BOLD);
    }
    licenseName.setText(licenseList.get(position).getName());
    licenseName.setTag(licenseList.get(position).getId());
    return rowView;
  }
}
