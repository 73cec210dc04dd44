/*
 * Gives typed access to the views of an inflated ConstraintLayout screen: a primary icon button, a
 * main image, a title and a subtitle. bind looks up each child by id in a fixed order and throws
 * at the first one it cannot find. If all are found, it passes them to the private constructor.
 * The root is kept twice, as contentLayout and as the private rootLayout that getRoot returns.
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

public final class ActionImageTitleBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same object as contentLayout; both are the one view passed to bind, after a cast.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final MetamapIconButton primaryButton;

  /** Main presentation view. */
  @NonNull
  public final ImageView mainImage;

  /** Descriptive text. */
  @NonNull
  public final TextView subTitle;

  /** General title or headline for the context of this screen. */
  @NonNull
  public final TextView title;

  private ActionImageTitleBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView mainImage, @NonNull TextView subTitle, @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.contentLayout = contentLayout;
    this.mainImage = mainImage;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActionImageTitleBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.btnActionPrimary;
      MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      // The cast runs after the button lookup. A root that lacks btnActionPrimary is therefore
      // reported by that id before a wrong root type can throw ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.ivMain;
      ImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ActionImageTitleBinding((ConstraintLayout) rootView, primaryButton, contentLayout,
          mainImage, subTitle, title);
    }
    // id still holds the id that failed, so only the first missing view is named. With ivMain and
    // tvTitle both absent, the lookup stops at ivMain and the message ends in its full resource
    // name, of the form package:id/ivMain.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
