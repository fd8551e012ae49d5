package com.garrino.gak.ui.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.MetaDataUtilsGAK;
import com.garrino.silhouetteProgressView.SPImageView;
import com.cyvivik.feedget.learning.model.Media;

import java.io.File;
import java.util.Map;

public class TintUtils {

  /**
   * Length in milliseconds of both color fade animations below.
   */
  public static final int DEFAULT_FADE_DURATION = 200;

  public static void loadMediaTinted(Media media, Map<String, String> metaData,
      SPImageView spImageView, int progress) {
    // Colors are applied before the null and URL checks, so the view is tinted even when no image
    // is loaded.
    updateProgressViewColors(metaData, spImageView, progress);
    if (media != null) {
      String mediaUrl = media.getUrl();
      // More than one character is required here, while loadThumbnail accepts any non-empty URL; a
      // one-character URL loads nothing in this method.
      if (mediaUrl != null && mediaUrl.length() > 1) {
        if (GAKConfigurator.GAK_CONFIGURATOR.getAppContext()
            .getMediaDownloadEngine()
            .areMediaStoredInAsset()) {
          mediaUrl = getMediaAssetUrl(mediaUrl);
          GlideUtils.loadSilhouetteMedia(mediaUrl, spImageView);
        } else {
          //TODO : improve de before last element computation
          if (mediaUrl.contains("okulus")) {
            // Keeps only the text after the last slash, so "a/okulus/b.png" becomes "b.png" and is
            // looked up directly under the download directory.
            mediaUrl = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);
          }
          File mediaFile = getMediaFile(mediaUrl);
          GlideUtils.loadSilhouetteMedia(mediaFile, spImageView);
        }
      }
    }
  }

  private static void updateProgressViewColors(Map<String, String> metaData,
      SPImageView spImageView, long progress) {
    int color = MetaDataUtilsGAK.retrieveMetadataColor(metaData);
    // A result of -1 counts as no color in the metadata, and then the view's colors are left
    // untouched.
    if(color != -1) {
      int neutralColor = ContextCompat.getColor(
          GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), R.color.progress_neutral_color);
      int centerColor = ContextCompat.getColor(
          GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), R.color.progress_center_color);
      spImageView.setProgressBackgroundColor(neutralColor);
      spImageView.setProgressColor(color);
      spImageView.setCenterColor(color);
      spImageView.setCenterBackgroundColor(centerColor);
      // At 100 or more the image is filtered with the center color instead of the metadata color;
      // for example, progress 100 gives centerColor and progress 99 gives color.
      spImageView.setColorFilter(progress >= 100 ? centerColor : color);
    }
  }

  public static void loadThumbnail(Media media, ImageView imageView) {
    if (media != null) {
      String mediaUrl = media.getUrl();
      if (!TextUtils.isEmpty(mediaUrl)) {
        if (GAKConfigurator.GAK_CONFIGURATOR.getAppContext()
            .getMediaDownloadEngine()
            .areMediaStoredInAsset()) {
          // getString only delegates to getMediaAssetUrl, so both loaders build the same asset
          // path.
          mediaUrl = getString(mediaUrl);
          GlideUtils.loadMediaWithPlaceholder(mediaUrl, imageView);
        } else {
          //TODO : improve de before last element computation
          if (mediaUrl.contains("okulus")) {
            mediaUrl = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);
          }
          File mediaFile = getMediaFile(mediaUrl);
          GlideUtils.loadMediaWithPlaceholder(mediaFile, imageView);
        }
      }
    }
  }

  @NonNull private static String getString(String mediaUrl) {
    return getMediaAssetUrl(mediaUrl);
  }

  @NonNull private static String getMediaAssetUrl(String mediaUrl) {
    return "file:///android_asset/"
        + GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getMediaDownloadEngine().getBaseUrl()
        + mediaUrl;
  }

  @NonNull private static File getMediaFile(String mediaUrl) {
    // The URL is resolved against the downloaded base path inside the app files dir, and the file
    // is not checked for existence here.
    return new File(new File(GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getFilesDir(),
        GAKConfigurator.GAK_CONFIGURATOR.getAppContext()
            .getMediaDownloadEngine()
            .getMediaDownloadedFullBasePath()), mediaUrl);
  }

  public static Drawable getIconTintedFromColorRes(Context context, @DrawableRes int idIcon,
      @ColorRes int idColor) {
    int color = ContextCompat.getColor(context, idColor);
    return getIconTintedFromColorInt(context, idIcon, color);
  }

  public static Drawable getIconTintedFromColorInt(Context context, @DrawableRes int idIcon,
      int tintedColor) {
    Drawable icon = ContextCompat.getDrawable(context, idIcon);
    if (icon != null) {
      // The drawable is wrapped unless it already is a DrawableWrapper, so setTint acts on the
      // compat wrapper; a null drawable comes back as null without a tint.
      if (!(icon instanceof DrawableWrapper)) {
        icon = DrawableCompat.wrap(icon);
      }
      DrawableCompat.setTint(icon, tintedColor);
    }
    return icon;
  }

  public static void tintRatingBar(RatingBar ratingBar, int tintedColor, int otherColor) {
    // The progress drawable is assumed to be a LayerDrawable with at least three layers: layer 0
    // gets otherColor and layers 1 and 2 get tintedColor.
    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
    stars.getDrawable(2)
        .setColorFilter(tintedColor,
            PorterDuff.Mode.SRC_ATOP); // for filled stars
    stars.getDrawable(1)
        .setColorFilter(tintedColor,
            PorterDuff.Mode.SRC_ATOP); // for half filled stars
    stars.getDrawable(0)
        .setColorFilter(otherColor,
            PorterDuff.Mode.SRC_ATOP); // for empty stars
  }

  public static void tintFadeBackgroundColor(View container, int fromColor, int toColor) {
    // Animates the backgroundColor property through setBackgroundColor; ArgbEvaluator blends each
    // color channel, so the fade passes through mixed colors rather than raw int values.
    ObjectAnimator colorFade =
        ObjectAnimator.ofObject(container, "backgroundColor", new ArgbEvaluator(),
            fromColor, toColor);
    colorFade.setDuration(DEFAULT_FADE_DURATION);
    colorFade.start();
  }

  public static void tintFadeTextColor(TextView textView, int fromColor, int toColor) {
    // The same fade, applied through the textColor property, meaning setTextColor.
    ObjectAnimator colorFade = ObjectAnimator.ofObject(textView, "textColor", new ArgbEvaluator(),
        fromColor, toColor);
    colorFade.setDuration(DEFAULT_FADE_DURATION);
    colorFade.start();
  }
}
