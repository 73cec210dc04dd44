/*
 * Gives typed access to an inflated ConstraintLayout screen listing verification steps. Its views
 * are a RecyclerView, a LinearLayout container, a progress bar, a title, a subtitle, a terms text
 * and a primary icon button. bind looks up the seven children by id in order and throws a
 * NullPointerException naming the first not found. Otherwise it passes them to the private
 * constructor. The root is stored both as contentLayout and as the private rootLayout returned by
 * getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

public final class VerificationStepsBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same view as contentLayout; reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Bound from R.id.btnActionPrimary, the first id bind checks.
   */
  @NonNull
  public final MetamapIconButton primaryButton;

  /**
   * Bound from R.id.llStartVerificationMeritContainer, checked second, right after the root cast.
   */
  @NonNull
  public final LinearLayout meritContainer;

  /**
   * Bound from R.id.pbApiProgressState, the third lookup.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Bound from R.id.rvVerificationStep. bind only locates it and sets no adapter or layout
   * manager.
   */
  @NonNull
  public final RecyclerView stepsList;

  /** Descriptive text. */
  @NonNull
  public final TextView subtitle;

  /** Terms and conditions text. */
  @NonNull
  public final TextView termsText;

  /** General title or headline for the context of this screen. */
  @NonNull
  public final TextView title;

  private VerificationStepsBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout contentLayout,
      @NonNull LinearLayout meritContainer, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView stepsList, @NonNull TextView subtitle, @NonNull TextView termsText,
      @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.contentLayout = contentLayout;
    this.meritContainer = meritContainer;
    this.progressBar = progressBar;
    this.stepsList = stepsList;
    this.subtitle = subtitle;
    this.termsText = termsText;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static VerificationStepsBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.btnActionPrimary;
      MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      // Cast after the button lookup. A root missing btnActionPrimary reports that id, while a
      // root that has the button but is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.llStartVerificationMeritContainer;
      LinearLayout meritContainer = ViewBindings.findChildViewById(rootView, id);
      if (meritContainer == null) {
        break missingId;
      }

      id = R.id.pbApiProgressState;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvVerificationStep;
      RecyclerView stepsList = ViewBindings.findChildViewById(rootView, id);
      if (stepsList == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tvTermAndCondition;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new VerificationStepsBinding((ConstraintLayout) rootView, primaryButton, contentLayout,
          meritContainer, progressBar, stepsList, subtitle, termsText, title);
    }
    // A layout without rvVerificationStep passes three lookups and breaks at the fourth. The
    // message names rvVerificationStep, and the three text views are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
