/*
 * Binds an inflated prompt layout to typed view fields in one pass. A caller inflates the layout
 * and passes its root to bind. It gets back an instance whose getRoot and six public fields are
 * the views found under fixed resource ids, and nothing is looked up again afterwards. bind checks
 * the ids in a fixed order and throws at the first absent one, so a half-filled binding never
 * exists.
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
import com.bravirex.sdk_components.widget.MetamapIconButton;
import com.bravirex.sdk_components.widget.UnderlineTextView;

/**
 * Typed references for the verify-location and location-timeout layouts. bind fills every field
 * or throws.
 */
public final class PromptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMain;

  @NonNull
  public final UnderlineTextView utvSkip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final MetamapIconButton btnPrimaryAction;

  @NonNull
  public final ProgressBar pbApiProgressState;

  private PromptBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivMain,
      @NonNull UnderlineTextView utvSkip, @NonNull TextView tvTitle, @NonNull TextView tvSubtitle,
      @NonNull MetamapIconButton btnPrimaryAction, @NonNull ProgressBar pbApiProgressState) {
    this.rootView = rootView;
    this.ivMain = ivMain;
    this.utvSkip = utvSkip;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.btnPrimaryAction = btnPrimaryAction;
    this.pbApiProgressState = pbApiProgressState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup's result is cast to the declared field type at the assignment. A view with the
   * right id but another class therefore fails with ClassCastException, not with the missing-view
   * error.
   */
  @NonNull
  public static PromptBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // id always holds the id last tried, so after a break it names the first missing view; views
    // later in the order are not searched.
    missingId: {
      id = R.id.ivMain;
      ImageView ivMain = ViewBindings.findChildViewById(rootView, id);
      if (ivMain == null) {
        break missingId;
      }

      id = R.id.utvSkip;
      UnderlineTextView utvSkip = ViewBindings.findChildViewById(rootView, id);
      if (utvSkip == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.btnPrimaryAction;
      MetamapIconButton btnPrimaryAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimaryAction == null) {
        break missingId;
      }

      id = R.id.pbApiProgressState;
      ProgressBar pbApiProgressState = ViewBindings.findChildViewById(rootView, id);
      if (pbApiProgressState == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a ConstraintLayout; any other root throws
      // ClassCastException even when all six children were found.
      return new PromptBinding((ConstraintLayout) rootView, ivMain, utvSkip, tvTitle, tvSubtitle,
          btnPrimaryAction, pbApiProgressState);
    }
    // getResourceName turns the int id into its package:type/entry form, so the message names the
    // layout entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
