/*
 * Gives typed access to an inflated ConstraintLayout upload screen: a main image, a progress bar,
 * a title and a VideoOverlay. bind casts the root and looks up the four children by id in order.
 * It throws a NullPointerException naming the first one missing, and otherwise builds the binding.
 * contentLayout and the private rootLayout hold the same view, which getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.VideoOverlay;

public final class SelfieUploadBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same view as contentLayout, kept behind getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /** Main presentation image for the selfie upload. */
  @NonNull
  public final ImageView image;

  /**
   * Bound from R.id.pbProgress, the second lookup in bind.
   */
  @NonNull
  public final ProgressBar progressBar;

  /** General title or headline for the context of this screen. */
  @NonNull
  public final TextView title;

  /**
   * Bound from R.id.voSelfieUpload, which bind checks last.
   */
  @NonNull
  public final VideoOverlay uploadOverlay;

  private SelfieUploadBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView image,
      @NonNull ProgressBar progressBar, @NonNull TextView title,
      @NonNull VideoOverlay uploadOverlay) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.image = image;
    this.progressBar = progressBar;
    this.title = title;
    this.uploadOverlay = uploadOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SelfieUploadBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      // The cast comes before every lookup, so a wrong root type throws ClassCastException before
      // any missing child can be reported.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.ivMain;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.pbProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.voSelfieUpload;
      VideoOverlay uploadOverlay = ViewBindings.findChildViewById(rootView, id);
      if (uploadOverlay == null) {
        break missingId;
      }

      return new SelfieUploadBinding((ConstraintLayout) rootView, contentLayout, image, progressBar,
          title, uploadOverlay);
    }
    // With only voSelfieUpload absent, the first three lookups succeed and the message ends in its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
