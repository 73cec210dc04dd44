/*
 * Holds typed references to the child views of an inflated verification-continue layout, so
 * callers reach them without repeated lookups. The static bind is the only way to build an
 * instance. It searches the root for each required ID in a fixed order and stops at the first one
 * that is absent; otherwise it passes every view to the private constructor. The root is cast to
 * ConstraintLayout and stored both as the private root and as containerLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ContinueVerificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MetamapIconButton continueButton;

  @NonNull
  public final MetamapIconButton actionPrimaryButton;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private ContinueVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull MetamapIconButton continueButton, @NonNull MetamapIconButton actionPrimaryButton,
      @NonNull ConstraintLayout containerLayout, @NonNull ImageView mainImage,
      @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.actionPrimaryButton = actionPrimaryButton;
    this.containerLayout = containerLayout;
    this.mainImage = mainImage;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContinueVerificationBinding bind(@NonNull View rootView) {
    int id;
    // All failed lookups break out of this labeled block to one shared error path, and id still
    // holds the ID searched last, which is the missing one.
    missingId: {
      id = R.id.btnActionContinueToVerification;
      MetamapIconButton continueButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.btnActionPrimary;
      MetamapIconButton actionPrimaryButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (actionPrimaryButton == null) {
        break missingId;
      }

      // The root is cast instead of searched, so a root of another type throws ClassCastException
      // here rather than the missing-view exception.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.ivMain;
      ImageView mainImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // containerLayout is passed twice because it serves as both the view getRoot returns and the
      // public containerLayout field.
      return new ContinueVerificationBinding(containerLayout, continueButton, actionPrimaryButton,
          containerLayout, mainImage, subtitleText, titleText);
    }
    // This is only reached through a break; for example, if the tvSubtitle lookup fails, the
    // message ends with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
