/*
 * KtRateConfig holds the rating dialog's settings: a title, a header image resource id and a
 * header background color string. It is Parcelable so it can be passed in a Bundle, which
 * GenericRatingDialogFragment reads under KEY_RATE_CONFIG. writeToParcel and the Parcel
 * constructor must handle the three fields in the same order.
 */
package com.cyvivik.feedget.rating.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class KtRateConfig implements Parcelable {

    /**
     * The context is set only by its constructor or setter and is not parceled, so it is null on a
     * rebuilt copy.
     */
    private Context context;
    private int headerResId;
    private String dialogTitle;
    /**
     * The rating dialog passes this string to Color.parseColor, so a null or unparseable value
     * fails when the dialog is built.
     */
    private String bgHeaderColor;

    public KtRateConfig(String dialogTitle, String bgHeader, int headerResId) {
        this.dialogTitle = dialogTitle;
        this.bgHeaderColor = bgHeader;
        this.headerResId = headerResId;
    }

    /**
     * This constructor leaves the title and color null and the header id 0.
     */
    public KtRateConfig(Context context) {
        this.context = context;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public int getHeaderResId() {
        return headerResId;
    }

    public void setHeaderResId(int headerResId) {
        this.headerResId = headerResId;
    }

    public String getBgHeaderColor() {
        return bgHeaderColor;
    }

    public void setBgHeaderColor(String bgHeaderColor) {
        this.bgHeaderColor = bgHeaderColor;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in KtRateConfig(Parcel)
        dest.writeString(dialogTitle);
        dest.writeString(bgHeaderColor);
        dest.writeInt(headerResId);
    }

    protected KtRateConfig(Parcel in) {
        dialogTitle = (String) in.readString();
        bgHeaderColor= in.readString();
        headerResId = in.readInt();
    }

    /**
     * Bundle.getParcelable uses CREATOR to rebuild the config through the Parcel constructor.
     */
    public static final Creator<KtRateConfig> CREATOR = new Creator<KtRateConfig>() {
        @Override
        public KtRateConfig createFromParcel(Parcel in) {
            return new KtRateConfig(in);
        }

        @Override
        public KtRateConfig[] newArray(int size) {
            return new KtRateConfig[size];
        }
    };
}
