/*
 * Shows one past-paper Document in a grid cell. setData(Document, position) binds the position,
 * writes the name into the title, picks a corrected or plain PDF icon from the metadata type, and
 * colours the state badge by whether the file is already on the device. The cursor-based hooks
 * inherited from BaseCursorViewHolder are left empty, so only the Document path updates the view.
 * buildConfig turns the silhouette state on and image decoration off.
 */
package com.garrino.bts.screens.pastpapers;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.garrino.bts.R;
import com.garrino.bts.pdf.PdfDownloadService;
import com.garrino.bts.screens.home.pages.categories.model.Document;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.base.BaseCursorViewHolder;
import com.garrino.gak.ui.home.pages.base.recycler.ConfigViewHolder;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class PastPapersViewHolder extends BaseCursorViewHolder {


    public PastPapersViewHolder(ViewGroup parent, ViewHolderListener viewHolderListener) {
        super(parent, viewHolderListener);
    }

    @Override
    public void setData(Cursor e) {

    }

    @Override
    protected ConfigViewHolder buildConfig() {
        return new ConfigViewHolder.Builder()
                .setHasImageDecoration(false)
                .setHasSilhouetteState(true)
                .build();
    }

    @Override
    protected void updateState(Cursor cursor) {

    }

    @Override
    protected void updateTitle(Cursor cursor) {

    }

    @Override
    protected void updateDescription(Cursor cursor) {

    }

    @Override
    protected void updateAdditionalText(Cursor cursor) {

    }

    @Override
    protected void updateProgress(Cursor cursor) {

    }

    @Override
    protected void updateScore(Cursor cursor) {

    }

    @Override
    protected void updateMedia(Cursor cursor) {

    }

    @Override
    protected void toggleVisibility() {

    }

    public void setData(Document item, int position) {

        bindPosition(position);

        tvTitle.setText(item.name);

        // Exact, case-sensitive match on the metadata type string; any other value, including
        // null, falls back to the plain icon.
        if(TextUtils.equals(item.getMetadata().type, "Corrigé"))
            silhouetteState.setImageResource(R.drawable.ic_past_paper_pdf_picto_corrected);
        else
            silhouetteState.setImageResource(R.drawable.ic_past_paper_pdf_picto);

        // The lookup is keyed by the media okulusId. A downloaded file gets the theme accent
        // colour on both badge layers, otherwise the primary colour, so the badge is recoloured
        // every time the row is bound.
        if (PdfDownloadService.isFileAvailable(context,item.getMedia().okulusId)) {
            silhouetteState.setProgressBackgroundColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent());
            silhouetteState.setCenterBackgroundColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent());
        } else {
            silhouetteState.setProgressBackgroundColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
            silhouetteState.setCenterBackgroundColor(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary());
        }
    }

}
