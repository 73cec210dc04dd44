/*
 * Binds the document camera layout to typed fields: a CameraX PreviewView, two action images, an
 * info text and two overlay widgets. bind walks the six ids in declaration order. It either
 * returns a complete instance or throws for the first id it cannot find. The instance only holds
 * references; it never inflates, listens to or changes the views.
 */
package com.bravirex.metamap_sdk.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.DocumentCameraOverlay;
import com.bravirex.sdk_components.widget.DocumentCameraOverlayBrazilianDL;

/**
 * Typed references for the document camera layout. bind fills every field or throws.
 */
public final class MetamapFragmentDocumentCameraBinding implements ViewBinding {
  /**
   * The root passed to bind, already cast; getRoot returns this exact object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PreviewView pvPreviewView;

  @NonNull
  public final ImageView ivActionCaptureImage;

  @NonNull
  public final ImageView ivActionOpenGallery;

  @NonNull
  public final TextView tvInfoTakeDoc;

  /**
   * Both overlay ids are required, so bind fails on any layout lacking either overlay.
   */
  @NonNull
  public final DocumentCameraOverlay dcoOverlay;

  @NonNull
  public final DocumentCameraOverlayBrazilianDL dcoOverlayBrazilianDL;

  /**
   * Private; every argument comes from a successful lookup in bind.
   */
  private MetamapFragmentDocumentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewView pvPreviewView, @NonNull ImageView ivActionCaptureImage,
      @NonNull ImageView ivActionOpenGallery, @NonNull TextView tvInfoTakeDoc,
      @NonNull DocumentCameraOverlay dcoOverlay,
      @NonNull DocumentCameraOverlayBrazilianDL dcoOverlayBrazilianDL) {
    this.rootView = rootView;
    this.pvPreviewView = pvPreviewView;
    this.ivActionCaptureImage = ivActionCaptureImage;
    this.ivActionOpenGallery = ivActionOpenGallery;
    this.tvInfoTakeDoc = tvInfoTakeDoc;
    this.dcoOverlay = dcoOverlay;
    this.dcoOverlayBrazilianDL = dcoOverlayBrazilianDL;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A view under the right id but of another class fails at its assignment with
   * ClassCastException, before the missing-id path is reached.
   */
  @NonNull
  public static MetamapFragmentDocumentCameraBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Each failed lookup jumps past the return with id still set to the id that failed, so only
    // the first absent view is reported.
    missingId: {
      id = R.id.pvPreviewView;
      PreviewView pvPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (pvPreviewView == null) {
        break missingId;
      }

      id = R.id.ivActionCaptureImage;
      ImageView ivActionCaptureImage = ViewBindings.findChildViewById(rootView, id);
      if (ivActionCaptureImage == null) {
        break missingId;
      }

      id = R.id.ivActionOpenGallery;
      ImageView ivActionOpenGallery = ViewBindings.findChildViewById(rootView, id);
      if (ivActionOpenGallery == null) {
        break missingId;
      }

      id = R.id.tvInfoTakeDoc;
      TextView tvInfoTakeDoc = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoTakeDoc == null) {
        break missingId;
      }

      id = R.id.dcoOverlay;
      DocumentCameraOverlay dcoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dcoOverlay == null) {
        break missingId;
      }

      id = R.id.dcoOverlayBrazilianDL;
      DocumentCameraOverlayBrazilianDL dcoOverlayBrazilianDL = ViewBindings.findChildViewById(rootView, id);
      if (dcoOverlayBrazilianDL == null) {
        break missingId;
      }

      // Casting here means a root that is not a ConstraintLayout throws ClassCastException only
      // after all six children were found.
      return new MetamapFragmentDocumentCameraBinding((ConstraintLayout) rootView, pvPreviewView,
          ivActionCaptureImage, ivActionOpenGallery, tvInfoTakeDoc, dcoOverlay,
          dcoOverlayBrazilianDL);
    }
    // Example: if tvInfoTakeDoc is absent, id holds R.id.tvInfoTakeDoc and the message ends with
    // that entry's full name in package:id/tvInfoTakeDoc form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
