/*
 * Gives typed access to an inflated ConstraintLayout screen that pairs a progress bar with an
 * error block: a Group, an error image, a title, a message and a primary icon button. bind finds
 * the six children by id in order and throws on the first one not found. Otherwise it passes them
 * to the private constructor. The root view is held as both contentLayout and the private
 * rootLayout that getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

public final class ErrorGroupBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same instance as contentLayout; kept private and reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final MetamapIconButton primaryButton;

  /** Group that contain the error UI. */
  @NonNull
  public final Group errorGroup;

  /**
   * Bound from R.id.ivErrorImage, which bind checks third, after the button and the group.
   */
  @NonNull
  public final ImageView errorImage;

  /** Progressbar indicator of the page. */
  @NonNull
  public final ProgressBar progressBar;

  /** Detail textview message of the error. */
  @NonNull
  public final TextView errorMessage;

  /** Textview that contain error title. */
  @NonNull
  public final TextView errorTitle;

  private ErrorGroupBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout contentLayout,
      @NonNull Group errorGroup, @NonNull ImageView errorImage, @NonNull ProgressBar progressBar,
      @NonNull TextView errorMessage, @NonNull TextView errorTitle) {
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.contentLayout = contentLayout;
    this.errorGroup = errorGroup;
    this.errorImage = errorImage;
    this.progressBar = progressBar;
    this.errorMessage = errorMessage;
    this.errorTitle = errorTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ErrorGroupBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Lookup order is button, group, image, progress bar, message, title. When several are
    // missing, the exception names whichever comes first in that order.
    missingId: {
      id = R.id.btnActionPrimary;
      MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // Group is a ConstraintLayout helper view, so it is looked up by id like any other child and
      // bind fails if it is absent.
      id = R.id.grpErrorComponent;
      Group errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.ivErrorImage;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.pbProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      return new ErrorGroupBinding((ConstraintLayout) rootView, primaryButton, contentLayout,
          errorGroup, errorImage, progressBar, errorMessage, errorTitle);
    }
    // A layout missing both pbProgress and tvErrorTitle fails at the fourth lookup, and the
    // message ends in the resource name of pbProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
