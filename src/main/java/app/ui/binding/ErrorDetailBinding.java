/*
 * Gives typed access to the views of an inflated ConstraintLayout error screen: an error image, a
 * title, a message and a primary icon button. bind finds each child by id and stops at the first
 * missing one, throwing a NullPointerException that names it. Otherwise it builds the binding
 * through the private constructor. getRoot returns the private rootLayout, which is the same view
 * as contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

public final class ErrorDetailBinding implements ViewBinding {
  /** The content layout. */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Found under R.id.btnActionPrimary, the first id bind tries, so its absence hides any later
   * missing view.
   */
  @NonNull
  public final MetamapIconButton primaryButton;

  /** Main presentation image. */
  @NonNull
  public final ImageView errorImage;

  /** Text with custom error message detail. */
  @NonNull
  public final TextView errorMessage;

  /** The error title. */
  @NonNull
  public final TextView errorTitle;

  private ErrorDetailBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView errorImage, @NonNull TextView errorMessage, @NonNull TextView errorTitle) {
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.contentLayout = contentLayout;
    this.errorImage = errorImage;
    this.errorMessage = errorMessage;
    this.errorTitle = errorTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * rootView must be the ConstraintLayout root itself. Any other type throws ClassCastException at
   * the cast, which runs once the button lookup has succeeded.
   */
  @NonNull
  public static ErrorDetailBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.btnActionPrimary;
      MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.ivErrorImage;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.tvErrorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      return new ErrorDetailBinding((ConstraintLayout) rootView, primaryButton, contentLayout,
          errorImage, errorMessage, errorTitle);
    }
    // Reached only through a break. A layout with the button and image but no tvErrorMessage
    // yields a message naming tvErrorMessage, and tvErrorTitle is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
