/*
 * Binds the document-hint layout to ten typed fields: two action buttons, a skip link, two
 * progress bars, four texts and a document image. A caller passes the inflated root to bind, which
 * looks up each id in turn. It builds the instance only when all ten were found; otherwise it
 * throws, naming the first missing id. After that the screen reaches its views through these
 * fields and getRoot without further lookups.
 */
package com.bravirex.metamap_sdk.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;
import com.bravirex.sdk_components.widget.UnderlineTextView;

/**
 * Typed references for the document-hint layout. bind fills every field or throws.
 */
public final class MetamapFragmentDocumentHintBinding implements ViewBinding {
  /**
   * Returned by getRoot as the same object bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The two buttons share one widget type but have separate ids, so the layout needs both.
   */
  @NonNull
  public final MetamapIconButton btnActionPrimary;

  @NonNull
  public final MetamapIconButton btnActionSecondary;

  @NonNull
  public final UnderlineTextView utvSkip;

  /**
   * Two ProgressBars under distinct ids; pbProgressUpload is checked first, so if both are missing
   * the error names the upload one.
   */
  @NonNull
  public final ProgressBar pbProgressUpload;

  @NonNull
  public final ProgressBar pbProgressPhoto;

  /**
   * The four text fields are declared as TextView, so a TextView subclass under these ids also
   * passes the lookup.
   */
  @NonNull
  public final TextView tvTitleCountryDocumentHint;

  @NonNull
  public final TextView tvTitleDocumentHint;

  @NonNull
  public final TextView tvDescDocumentHint;

  @NonNull
  public final TextView tvDocSide;

  @NonNull
  public final ImageView ivDocumentImage;

  /**
   * Private; only bind calls it, and only with views it found.
   */
  private MetamapFragmentDocumentHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull MetamapIconButton btnActionPrimary, @NonNull MetamapIconButton btnActionSecondary,
      @NonNull UnderlineTextView utvSkip, @NonNull ProgressBar pbProgressUpload,
      @NonNull ProgressBar pbProgressPhoto, @NonNull TextView tvTitleCountryDocumentHint,
      @NonNull TextView tvTitleDocumentHint, @NonNull TextView tvDescDocumentHint,
      @NonNull TextView tvDocSide, @NonNull ImageView ivDocumentImage) {
    this.rootView = rootView;
    this.btnActionPrimary = btnActionPrimary;
    this.btnActionSecondary = btnActionSecondary;
    this.utvSkip = utvSkip;
    this.pbProgressUpload = pbProgressUpload;
    this.pbProgressPhoto = pbProgressPhoto;
    this.tvTitleCountryDocumentHint = tvTitleCountryDocumentHint;
    this.tvTitleDocumentHint = tvTitleDocumentHint;
    this.tvDescDocumentHint = tvDescDocumentHint;
    this.tvDocSide = tvDocSide;
    this.ivDocumentImage = ivDocumentImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Views are fetched in the order the fields are declared; a wrong view class under an id throws
   * ClassCastException at that assignment.
   */
  @NonNull
  public static MetamapFragmentDocumentHintBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Example: if btnActionSecondary and tvDocSide are both missing, the break happens at the
    // second lookup, id is R.id.btnActionSecondary, and tvDocSide is never searched.
    missingId: {
      id = R.id.btnActionPrimary;
      MetamapIconButton btnActionPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnActionPrimary == null) {
        break missingId;
      }

      id = R.id.btnActionSecondary;
      MetamapIconButton btnActionSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnActionSecondary == null) {
        break missingId;
      }

      id = R.id.utvSkip;
      UnderlineTextView utvSkip = ViewBindings.findChildViewById(rootView, id);
      if (utvSkip == null) {
        break missingId;
      }

      id = R.id.pbProgressUpload;
      ProgressBar pbProgressUpload = ViewBindings.findChildViewById(rootView, id);
      if (pbProgressUpload == null) {
        break missingId;
      }

      id = R.id.pbProgressPhoto;
      ProgressBar pbProgressPhoto = ViewBindings.findChildViewById(rootView, id);
      if (pbProgressPhoto == null) {
        break missingId;
      }

      id = R.id.tvTitleCountryDocumentHint;
      TextView tvTitleCountryDocumentHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCountryDocumentHint == null) {
        break missingId;
      }

      id = R.id.tvTitleDocumentHint;
      TextView tvTitleDocumentHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDocumentHint == null) {
        break missingId;
      }

      id = R.id.tvDescDocumentHint;
      TextView tvDescDocumentHint = ViewBindings.findChildViewById(rootView, id);
      if (tvDescDocumentHint == null) {
        break missingId;
      }

      id = R.id.tvDocSide;
      TextView tvDocSide = ViewBindings.findChildViewById(rootView, id);
      if (tvDocSide == null) {
        break missingId;
      }

      id = R.id.ivDocumentImage;
      ImageView ivDocumentImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDocumentImage == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the root must itself be a ConstraintLayout or
      // the cast throws ClassCastException.
      return new MetamapFragmentDocumentHintBinding((ConstraintLayout) rootView, btnActionPrimary,
          btnActionSecondary, utvSkip, pbProgressUpload, pbProgressPhoto,
          tvTitleCountryDocumentHint, tvTitleDocumentHint, tvDescDocumentHint, tvDocSide,
          ivDocumentImage);
    }
    // Turns the int id into its package:id/entry name, so the error is readable without a resource
    // table.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as NullPointerException; bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
