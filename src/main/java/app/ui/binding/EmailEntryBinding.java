/*
 * Binds an inflated email-entry layout to typed fields: an email input, hint and invalid-email
 * texts, a resend button with its timer text, a progress bar, a primary action button and a skip
 * link. bind searches the root for eleven child IDs in order, stops at the first that is missing
 * and throws a NullPointerException that names it; the root itself is cast, not searched. Several
 * field names differ from the constructor's parameter names, and assignment is purely positional,
 * so the argument order in bind must follow the constructor's.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;
import com.bravirex.sdk_components.widget.UnderlineTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmailEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MetamapIconButton btnResend;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * This field is typed as a MetamapIconButton even though its ID and name carry a tv prefix; bind
   * casts the view found under R.id.tvActionPrimary to that type.
   */
  @NonNull
  public final MetamapIconButton tvActionPrimary;

  @NonNull
  public final TextView hintEmailText;

  @NonNull
  public final TextView invalidEmailErrorText;

  @NonNull
  public final TextView resendTimerText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final UnderlineTextView utvSkip;

  /**
   * Parameters are taken in the order bind passes them; swapping two same-typed arguments, such as
   * the TextViews, would still compile but wire fields to the wrong views.
   */
  private EmailEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull MetamapIconButton resendButton, @NonNull ConstraintLayout containerLayout,
      @NonNull EditText emailEditText, @NonNull ImageView mainImage,
      @NonNull ProgressBar progressBar, @NonNull MetamapIconButton actionPrimaryButton,
      @NonNull TextView hintEmailText, @NonNull TextView invalidEmailErrorText,
      @NonNull TextView resendTimerText, @NonNull TextView subtitleText,
      @NonNull TextView titleText, @NonNull UnderlineTextView skipTextView) {
    this.rootView = rootView;
    this.btnResend = resendButton;
    this.containerLayout = containerLayout;
    this.etEmail = emailEditText;
    this.mainImage = mainImage;
    this.progressBar = progressBar;
    this.tvActionPrimary = actionPrimaryButton;
    this.hintEmailText = hintEmailText;
    this.invalidEmailErrorText = invalidEmailErrorText;
    this.resendTimerText = resendTimerText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.utvSkip = skipTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailEntryBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the shared error path below, leaving id set to the ID that was
    // not found.
    missingId: {
      id = R.id.btnResend;
      MetamapIconButton resendButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      // containerLayout is the root cast to ConstraintLayout; a root of another type throws
      // ClassCastException here before any later ID is checked.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.etEmail;
      EditText emailEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.ivMain;
      ImageView mainImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.pbProgress;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvActionPrimary;
      MetamapIconButton actionPrimaryButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (actionPrimaryButton == null) {
        break missingId;
      }

      id = R.id.tvHintEmail;
      TextView hintEmailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintEmailText == null) {
        break missingId;
      }

      id = R.id.tvInvalidEmailError;
      TextView invalidEmailErrorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (invalidEmailErrorText == null) {
        break missingId;
      }

      id = R.id.tvResendTimer;
      TextView resendTimerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resendTimerText == null) {
        break missingId;
      }

      // The ID here is tvSubTitle with a capital T, and it must match the layout's ID exactly.
      id = R.id.tvSubTitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.utvSkip;
      UnderlineTextView skipTextView = (UnderlineTextView) ViewBindings.findChildViewById(rootView, id);
      if (skipTextView == null) {
        break missingId;
      }

      // containerLayout fills both the root slot and the containerLayout slot.
      return new EmailEntryBinding(containerLayout, resendButton, containerLayout, emailEditText,
          mainImage, progressBar, actionPrimaryButton, hintEmailText, invalidEmailErrorText,
          resendTimerText, subtitleText, titleText, skipTextView);
    }
    // This is only reached via break; getResourceName turns the failed id into a readable name,
    // for example the entry for utvSkip if the skip link is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
