/*
 * Binds the pass-code screen's views to typed fields: primary button, progress bar, pass-code
 * input, error, resend timer, subtitle and title. bind checks each child in a fixed order and
 * throws, naming the first missing ID. The root also serves as the container layout, so rootView
 * and containerLayout are the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;
import com.bravirex.sdk_components.widget.PassCodeView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of a pass-code entry screen. Every view is required.
 */
public final class EmailVerificationBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; containerLayout exposes the same object publicly.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MetamapIconButton btnActionPrimary;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PassCodeView pcvPassCode;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView resendTimerText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * The parameter names differ from the field names, such as actionPrimaryButton for
   * btnActionPrimary and passCodeView for pcvPassCode, but they map one to one in the order
   * listed.
   */
  private EmailVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull MetamapIconButton actionPrimaryButton, @NonNull ConstraintLayout containerLayout,
      @NonNull ProgressBar progressBar, @NonNull PassCodeView passCodeView,
      @NonNull TextView errorText, @NonNull TextView resendTimerText,
      @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.btnActionPrimary = actionPrimaryButton;
    this.containerLayout = containerLayout;
    this.progressBar = progressBar;
    this.pcvPassCode = passCodeView;
    this.errorText = errorText;
    this.resendTimerText = resendTimerText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  /**
   * Returns the same object as containerLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * id tracks the lookup in progress, so a null result breaks out with that ID still set and the
   * exception names it.
   */
  @NonNull
  public static EmailVerificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnActionPrimary;
      // The explicit cast means a view of another type under this ID throws ClassCastException
      // instead of the missing-ID exception.
      MetamapIconButton actionPrimaryButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (actionPrimaryButton == null) {
        break missingId;
      }

      // The root is the container. A root that is not a ConstraintLayout throws ClassCastException
      // before the remaining lookups run.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      // Lookups are scoped to this root, so sharing the pbProgress ID with the consent layout
      // causes no clash.
      id = R.id.pbProgress;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The view under this ID must be a PassCodeView, or the cast throws.
      id = R.id.pcvPassCode;
      PassCodeView passCodeView = (PassCodeView) ViewBindings.findChildViewById(rootView, id);
      if (passCodeView == null) {
        break missingId;
      }

      // From here on, IDs and field names differ (tvError fills errorText, tvResendTimer fills
      // resendTimerText), so renaming an ID means changing the constant here, not the field.
      id = R.id.tvError;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.tvResendTimer;
      TextView resendTimerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resendTimerText == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // tvTitle is checked last, so it is named only when every earlier view was found.
      id = R.id.tvTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The same root object fills both rootView and containerLayout.
      return new EmailVerificationBinding(containerLayout, actionPrimaryButton, containerLayout,
          progressBar, passCodeView, errorText, resendTimerText, subtitleText, titleText);
    }
    // Reached only through a break from one of the lookups above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
