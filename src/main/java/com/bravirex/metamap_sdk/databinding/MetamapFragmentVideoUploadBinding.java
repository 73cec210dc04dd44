/*
 * Gives typed access to the video upload layout: bind looks up the texture view under the given
 * root and, when it is found, wraps the root as a ConstraintLayout together with that view;
 * otherwise it throws.
 */
package com.bravirex.metamap_sdk.databinding;

import android.view.View;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;

/**
 * Typed references for the video upload layout. bind fills every field or throws.
 */
public final class MetamapFragmentVideoUploadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextureView tvTextureView;

  private MetamapFragmentVideoUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextureView tvTextureView) {
    this.rootView = rootView;
    this.tvTextureView = tvTextureView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MetamapFragmentVideoUploadBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // The labelled block gives every lookup one shared failure exit, and id still holds the view
    // that was sought when a lookup fails.
    missingId: {
      id = R.id.tvTextureView;
      TextureView tvTextureView = ViewBindings.findChildViewById(rootView, id);
      if (tvTextureView == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new MetamapFragmentVideoUploadBinding((ConstraintLayout) rootView, tvTextureView);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
