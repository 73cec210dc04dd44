/*
 * Gives typed access to the VPN-detected layout's three action buttons and its loading spinner.
 * bind looks each view up under the given root and builds the binding only when all four are
 * found. The first view that is missing stops the lookups and is named in a NullPointerException.
 */
package com.bravirex.metamap_sdk.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

/**
 * Typed references for the VPN-detected layout. bind fills every field or throws.
 */
public final class MetamapFragmentVpnDetectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MetamapIconButton btnActionClose;

  @NonNull
  public final MetamapIconButton btnActionSkip;

  @NonNull
  public final MetamapIconButton btnActionTryAgain;

  @NonNull
  public final ProgressBar pbLoading;

  private MetamapFragmentVpnDetectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull MetamapIconButton btnActionClose, @NonNull MetamapIconButton btnActionSkip,
      @NonNull MetamapIconButton btnActionTryAgain, @NonNull ProgressBar pbLoading) {
    this.rootView = rootView;
    this.btnActionClose = btnActionClose;
    this.btnActionSkip = btnActionSkip;
    this.btnActionTryAgain = btnActionTryAgain;
    this.pbLoading = pbLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MetamapFragmentVpnDetectedBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Lookups run in a fixed order: close, skip, try again, then loading. id is overwritten before
    // each one, so the exception names only the first view that is absent. For example, with skip
    // and loading both absent, it reports btnActionSkip.
    missingId: {
      id = R.id.btnActionClose;
      MetamapIconButton btnActionClose = ViewBindings.findChildViewById(rootView, id);
      if (btnActionClose == null) {
        break missingId;
      }

      id = R.id.btnActionSkip;
      MetamapIconButton btnActionSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnActionSkip == null) {
        break missingId;
      }

      id = R.id.btnActionTryAgain;
      MetamapIconButton btnActionTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnActionTryAgain == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout unchecked, so bind works only on the layout's
      // own root view.
      return new MetamapFragmentVpnDetectedBinding((ConstraintLayout) rootView, btnActionClose,
          btnActionSkip, btnActionTryAgain, pbLoading);
    }
    // Control reaches this line only by a break, so id always holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
