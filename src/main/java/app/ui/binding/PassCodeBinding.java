/*
 * Gives typed access to an inflated ConstraintLayout screen built around a PassCodeView. It also
 * covers a primary icon button, a progress bar, an error hint, a resend timer text, a title and a
 * subtitle. bind looks up all seven children by id in a fixed order and throws on the first one
 * not found. Otherwise it passes them to the private constructor. getRoot returns the private
 * rootLayout, the same view as contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;
import com.bravirex.sdk_components.widget.PassCodeView;

public final class PassCodeBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same object as contentLayout, kept private behind getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Bound from R.id.btnActionPrimary, the first id bind checks.
   */
  @NonNull
  public final MetamapIconButton primaryButton;

  /**
   * Bound from R.id.pbProgress, the first lookup after the root cast.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Bound from R.id.pcvPassCode; the constructor receives it as passCodeView.
   */
  @NonNull
  public final PassCodeView pcvPassCode;

  /** Textview error message. */
  @NonNull
  public final TextView errorHint;

  /** Resend timer textview. */
  @NonNull
  public final TextView resendTimer;

  /** Textview subtitle. */
  @NonNull
  public final TextView subtitle;

  /** General title or headline for the context of this screen. */
  @NonNull
  public final TextView title;

  private PassCodeBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ProgressBar progressBar, @NonNull PassCodeView passCodeView,
      @NonNull TextView errorHint, @NonNull TextView resendTimer, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
    this.pcvPassCode = passCodeView;
    this.errorHint = errorHint;
    this.resendTimer = resendTimer;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PassCodeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Every step assigns id before its lookup, so a break leaves exactly the id that failed for
    // the message after the block.
    missingId: {
      id = R.id.btnActionPrimary;
      MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      // Runs only after the button is found. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.pbProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.pcvPassCode;
      PassCodeView passCodeView = ViewBindings.findChildViewById(rootView, id);
      if (passCodeView == null) {
        break missingId;
      }

      id = R.id.tvErrorHint;
      TextView errorHint = ViewBindings.findChildViewById(rootView, id);
      if (errorHint == null) {
        break missingId;
      }

      id = R.id.tvResendTimer;
      TextView resendTimer = ViewBindings.findChildViewById(rootView, id);
      if (resendTimer == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PassCodeBinding((ConstraintLayout) rootView, primaryButton, contentLayout,
          progressBar, passCodeView, errorHint, resendTimer, subtitle, title);
    }
    // With tvResendTimer missing, the first four lookups succeed and the fifth breaks, so the
    // message ends in the resource name of tvResendTimer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
