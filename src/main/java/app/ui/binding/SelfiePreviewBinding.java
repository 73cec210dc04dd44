/*
 * Gives typed access to an inflated ConstraintLayout preview screen: a main image, retry and
 * upload image views, a title and a VideoOverlay. bind casts the root and finds the five children
 * by id in order. It throws a NullPointerException naming the first one not found, and otherwise
 * builds the binding. The root view is held as both contentLayout and the private rootLayout that
 * getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.VideoOverlay;

public final class SelfiePreviewBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same view as contentLayout; exposed only via getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /** Preview image. */
  @NonNull
  public final ImageView mainImage;

  /** Retry action image. */
  @NonNull
  public final ImageView retryImage;

  /** Upload action image. */
  @NonNull
  public final ImageView uploadImage;

  /** General title or headline for the context of this screen. */
  @NonNull
  public final TextView title;

  /**
   * Bound from R.id.voSelfiePreviewOverlay, the last id bind checks.
   */
  @NonNull
  public final VideoOverlay previewOverlay;

  private SelfiePreviewBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView mainImage,
      @NonNull ImageView retryImage, @NonNull ImageView uploadImage, @NonNull TextView title,
      @NonNull VideoOverlay previewOverlay) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.mainImage = mainImage;
    this.retryImage = retryImage;
    this.uploadImage = uploadImage;
    this.title = title;
    this.previewOverlay = previewOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Casts rootView before any lookup, so a non-ConstraintLayout root fails with
   * ClassCastException. A missing child then fails with NullPointerException.
   */
  @NonNull
  public static SelfiePreviewBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.ivMain;
      ImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.ivRetryCTA;
      ImageView retryImage = ViewBindings.findChildViewById(rootView, id);
      if (retryImage == null) {
        break missingId;
      }

      id = R.id.ivUploadCTA;
      ImageView uploadImage = ViewBindings.findChildViewById(rootView, id);
      if (uploadImage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.voSelfiePreviewOverlay;
      VideoOverlay previewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (previewOverlay == null) {
        break missingId;
      }

      return new SelfiePreviewBinding((ConstraintLayout) rootView, contentLayout, mainImage,
          retryImage, uploadImage, title, previewOverlay);
    }
    // If ivRetryCTA and ivUploadCTA are both missing, the lookup stops at ivRetryCTA and only its
    // resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
