/*
 * Binds the document preview layout's views to typed fields: the main image, the upload and retry
 * actions and two camera overlays. bind looks up the five children in a fixed order and either
 * returns a complete binding or throws, naming the first missing ID. Both overlay types are
 * required, so a layout containing only one of them cannot be bound.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.DocumentCameraOverlay;
import com.bravirex.sdk_components.widget.DocumentCameraOverlayBrazilianDL;

/**
 * Typed references for the document preview layout: the page image, upload and retry actions and
 * the two overlays. bind fills every field or throws.
 */
public final class DocumentRetryBinding implements ViewBinding {
  /**
   * Public here, unlike the other bindings, so callers may read it directly as well as through
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMain;

  @NonNull
  public final ImageView ivUploadCTA;

  @NonNull
  public final ImageView ivRetryCTA;

  @NonNull
  public final DocumentCameraOverlay dcoOverlay;

  @NonNull
  public final DocumentCameraOverlayBrazilianDL dcoOverlayBrazilianDL;

  /**
   * Private; bind is the only way to create an instance.
   */
  private DocumentRetryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivMain,
      @NonNull ImageView ivUploadCTA, @NonNull ImageView ivRetryCTA,
      @NonNull DocumentCameraOverlay dcoOverlay,
      @NonNull DocumentCameraOverlayBrazilianDL dcoOverlayBrazilianDL) {
    this.rootView = rootView;
    this.ivMain = ivMain;
    this.ivUploadCTA = ivUploadCTA;
    this.ivRetryCTA = ivRetryCTA;
    this.dcoOverlay = dcoOverlay;
    this.dcoOverlayBrazilianDL = dcoOverlayBrazilianDL;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentRetryBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // findChildViewById searches the views below rootView, not rootView itself, so every ID must
    // belong to a descendant.
    missingId: {
      id = R.id.ivMain;
      ImageView ivMain = ViewBindings.findChildViewById(rootView, id);
      if (ivMain == null) {
        break missingId;
      }

      id = R.id.ivUploadCTA;
      ImageView ivUploadCTA = ViewBindings.findChildViewById(rootView, id);
      if (ivUploadCTA == null) {
        break missingId;
      }

      id = R.id.ivRetryCTA;
      ImageView ivRetryCTA = ViewBindings.findChildViewById(rootView, id);
      if (ivRetryCTA == null) {
        break missingId;
      }

      id = R.id.dcoOverlay;
      DocumentCameraOverlay dcoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dcoOverlay == null) {
        break missingId;
      }

      id = R.id.dcoOverlayBrazilianDL;
      // The Brazilian licence overlay is checked last, so if both overlays are missing the message
      // names dcoOverlay.
      DocumentCameraOverlayBrazilianDL dcoOverlayBrazilianDL = ViewBindings.findChildViewById(rootView, id);
      if (dcoOverlayBrazilianDL == null) {
        break missingId;
      }

      // rootView is cast only after every lookup succeeds, so a wrong root type appears as
      // ClassCastException rather than the missing-ID message.
      return new DocumentRetryBinding((ConstraintLayout) rootView, ivMain, ivUploadCTA, ivRetryCTA,
          dcoOverlay, dcoOverlayBrazilianDL);
    }
    // id still holds the ID of the failed lookup, because each lookup sets id before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
