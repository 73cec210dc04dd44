/*
 * Binds the proof-type selection layout to two texts, a next button and a Spinner. bind looks up
 * titleText, subtitleText, nextButton and spinnerProofOfOptionList in that order and stops at the
 * first that is absent, throwing with its resource name. Otherwise it casts the root to
 * ConstraintLayout and returns a complete binding.
 */
package com.bravirex.metamap_sdk.databinding;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

/**
 * Typed references for the select-proof-of-residence-type layout. bind fills every field or throws.
 */
public final class MetamapFragmentSelectPorTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final MetamapIconButton nextButton;

  /**
   * Bound as found; bind sets no adapter or listener on it.
   */
  @NonNull
  public final Spinner spinnerProofOfOptionList;

  /**
   * Private; only bind builds instances, from views it found.
   */
  private MetamapFragmentSelectPorTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull MetamapIconButton nextButton, @NonNull Spinner spinnerProofOfOptionList) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.nextButton = nextButton;
    this.spinnerProofOfOptionList = spinnerProofOfOptionList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A wrong view class under any of the four ids throws ClassCastException at its assignment,
   * before any missing-id check.
   */
  @NonNull
  public static MetamapFragmentSelectPorTypeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // On a break, id still names the failed lookup; if titleText is missing, the other three are
    // never searched.
    missingId: {
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MetamapIconButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.spinnerProofOfOptionList;
      Spinner spinnerProofOfOptionList = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProofOfOptionList == null) {
        break missingId;
      }

      // Reached only with all four views found; the root must itself be a ConstraintLayout or the
      // cast throws.
      return new MetamapFragmentSelectPorTypeBinding((ConstraintLayout) rootView, titleText,
          subtitleText, nextButton, spinnerProofOfOptionList);
    }
    // getResourceName gives the package:id/entry form, so the message shows the entry name rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
