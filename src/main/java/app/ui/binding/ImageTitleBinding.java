/*
 * Gives typed access to an inflated ConstraintLayout screen with a primary icon button, one image
 * and a title. bind looks up the three children by id and throws a NullPointerException naming the
 * first one missing. Otherwise it builds the binding. The root is kept as both contentLayout and
 * the private rootLayout returned by getRoot.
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

public final class ImageTitleBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Bound from R.id.btnActionPrimary, the first id bind checks.
   */
  @NonNull
  public final MetamapIconButton primaryButton;

  /** Main image. */
  @NonNull
  public final ImageView ivImage;

  /** Title text. */
  @NonNull
  public final TextView title;

  private ImageTitleBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView image, @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.contentLayout = contentLayout;
    this.ivImage = image;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ImageTitleBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.btnActionPrimary;
      MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      // The root is cast only after the button is found. A missing button is therefore reported
      // first, even when the root is not a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.ivImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ImageTitleBinding((ConstraintLayout) rootView, primaryButton, contentLayout, image,
          title);
    }
    // id still holds the failing id. With only tvTitle absent, the message ends in the resource
    // name of tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
