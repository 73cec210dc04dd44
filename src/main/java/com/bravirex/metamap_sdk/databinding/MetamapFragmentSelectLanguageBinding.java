/*
 * Binds the select-language layout to its list and start button. bind checks languageList and then
 * startButton, and returns a binding only when both exist under a ConstraintLayout root. If the
 * list is missing, the button is never looked up.
 */
package com.bravirex.metamap_sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

/**
 * Typed references for the select-language layout. bind fills every field or throws.
 */
public final class MetamapFragmentSelectLanguageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView languageList;

  @NonNull
  public final MetamapIconButton startButton;

  /**
   * Private; bind is the only caller, after both lookups succeeded.
   */
  private MetamapFragmentSelectLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView languageList, @NonNull MetamapIconButton startButton) {
    this.rootView = rootView;
    this.languageList = languageList;
    this.startButton = startButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A view of the wrong class under either id throws ClassCastException at its assignment.
   */
  @NonNull
  public static MetamapFragmentSelectLanguageBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Example: a layout lacking startButton passes the first check, then breaks with id set to
    // R.id.startButton, and the thrown message names that entry.
    missingId: {
      id = R.id.languageList;
      RecyclerView languageList = ViewBindings.findChildViewById(rootView, id);
      if (languageList == null) {
        break missingId;
      }

      id = R.id.startButton;
      MetamapIconButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new MetamapFragmentSelectLanguageBinding((ConstraintLayout) rootView, languageList,
          startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
