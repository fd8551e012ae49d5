/*
 * Wraps Glide to load an image into a view from either a URL string or a File, fit-centered with a
 * fade-in animation. Each request is tied to the context of the target view.
 */
package com.garrino.gak.ui.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garrino.genericak.R;
import com.garrino.silhouetteProgressView.SPImageView;

import java.io.File;

public class GlideUtils {

  public static void loadSilhouetteMedia(String mediaRelativeUrl, SPImageView imageView) {
    Glide.with(imageView.getContext())
        .load(mediaRelativeUrl)
        .fitCenter()
        .animate(android.R.anim.fade_in)
        .into(imageView);
  }

  public static void loadSilhouetteMedia(File file, SPImageView imageView) {
    Glide.with(imageView.getContext())
        .load(file)
        .fitCenter()
        .animate(android.R.anim.fade_in)
        .into(imageView);
  }

  /**
   * Unlike the silhouette loaders, this one shows a placeholder drawable in the plain ImageView
   * until the image arrives.
   */
  public static void loadMediaWithPlaceholder(String mediaRelativeUrl, ImageView imageView) {
    Glide.with(imageView.getContext())
        .load(mediaRelativeUrl)
        .fitCenter()
        .placeholder(R.drawable.placeholder_media_image)
        .animate(android.R.anim.fade_in)
        .into(imageView);
  }

  public static void loadMediaWithPlaceholder(File file, ImageView imageView) {
    Glide.with(imageView.getContext())
        .load(file)
        .fitCenter()
        .placeholder(R.drawable.placeholder_media_image)
        .animate(android.R.anim.fade_in)
        .into(imageView);
  }
}
