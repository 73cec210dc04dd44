/*
 * Binds an inflated error-screen layout to typed fields for its close and skip buttons, error
 * image, title and subtitle. bind looks up five child IDs in order and throws a
 * NullPointerException naming the first one that is absent. The root is cast to ConstraintLayout
 * rather than looked up, and it serves as both the private root and containerLayout.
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

public final class ErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MetamapIconButton closeButton;

  @NonNull
  public final MetamapIconButton skipButton;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private ErrorBinding(@NonNull ConstraintLayout rootView, @NonNull MetamapIconButton closeButton,
      @NonNull MetamapIconButton skipButton, @NonNull ImageView errorImage,
      @NonNull ConstraintLayout containerLayout, @NonNull TextView subtitleText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.skipButton = skipButton;
    this.errorImage = errorImage;
    this.containerLayout = containerLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks to the single error exit after this block, with id still holding the
    // ID just searched.
    missingId: {
      id = R.id.btnClose;
      MetamapIconButton closeButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      MetamapIconButton skipButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.ivErrorImage;
      ImageView errorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      // This cast sits between lookups, so it runs only if closeButton, skipButton and errorImage
      // were found; a root of the wrong type throws ClassCastException, not the missing-view
      // exception.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      // This lookup uses the tvSubTitle ID with a capital T.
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

      // containerLayout fills both the root slot and the containerLayout slot.
      return new ErrorBinding(containerLayout, closeButton, skipButton, errorImage,
          containerLayout, subtitleText, titleText);
    }
    // This is only reached through break; for example, a layout without btnSkip yields a message
    // ending in that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
