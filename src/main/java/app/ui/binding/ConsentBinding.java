/*
 * Binds the consent layout to typed fields. bind looks up the message text, the consent checkbox,
 * the primary button and the progress bar under the given root, and stops at the first one
 * missing. The root itself must be a ConstraintLayout, because bind casts it when building the
 * binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

/**
 * Typed references for the document consent layout. bind fills every field or throws.
 */
public final class ConsentBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvConsentMessage;

  @NonNull
  public final CheckBox cbUserConsent;

  @NonNull
  public final MetamapIconButton btnActionPrimary;

  @NonNull
  public final ProgressBar pbProgress;

  /**
   * Private, so instances come only from bind, which checks every field first.
   */
  private ConsentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvConsentMessage,
      @NonNull CheckBox cbUserConsent, @NonNull MetamapIconButton btnActionPrimary,
      @NonNull ProgressBar pbProgress) {
    this.rootView = rootView;
    this.tvConsentMessage = tvConsentMessage;
    this.cbUserConsent = cbUserConsent;
    this.btnActionPrimary = btnActionPrimary;
    this.pbProgress = pbProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // The lookups run in a fixed order, so if several views are missing the exception names the
    // first: message, then checkbox, button and progress bar.
    missingId: {
      id = R.id.tvConsentMessage;
      TextView tvConsentMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvConsentMessage == null) {
        break missingId;
      }

      id = R.id.cbUserConsent;
      CheckBox cbUserConsent = ViewBindings.findChildViewById(rootView, id);
      if (cbUserConsent == null) {
        break missingId;
      }

      id = R.id.btnActionPrimary;
      MetamapIconButton btnActionPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnActionPrimary == null) {
        break missingId;
      }

      id = R.id.pbProgress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed. A root of another type throws
      // ClassCastException here, not the missing-ID exception.
      return new ConsentBinding((ConstraintLayout) rootView, tvConsentMessage, cbUserConsent,
          btnActionPrimary, pbProgress);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
