/*
 * Binds the voice liveness layout's camera preview and its three text views (title, digits, done)
 * to typed fields. bind resolves them in a fixed order and throws, naming the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;

/**
 * Typed references for the voice liveness layout. bind fills every field or throws.
 */
public final class ElneTixBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final TextView tvDigits;

  @NonNull
  public final TextView tvTitle;

  /**
   * A CameraX PreviewView, the surface the screen attaches its camera preview to.
   */
  @NonNull
  public final PreviewView pvPreviewView;

  /**
   * Private; every instance comes from bind with all four views found.
   */
  private ElneTixBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvDone,
      @NonNull TextView tvDigits, @NonNull TextView tvTitle, @NonNull PreviewView pvPreviewView) {
    this.rootView = rootView;
    this.tvDone = tvDone;
    this.tvDigits = tvDigits;
    this.tvTitle = tvTitle;
    this.pvPreviewView = pvPreviewView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElneTixBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // tvDone is checked first, so it is the one reported whenever it is absent, whatever else is
    // missing.
    missingId: {
      id = R.id.tvDone;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvDigits;
      TextView tvDigits = ViewBindings.findChildViewById(rootView, id);
      if (tvDigits == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The preview is checked last, so a layout missing both a text view and the preview reports
      // the text view.
      id = R.id.pvPreviewView;
      PreviewView pvPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (pvPreviewView == null) {
        break missingId;
      }

      // The root cast happens only here, after all lookups have passed.
      return new ElneTixBinding((ConstraintLayout) rootView, tvDone, tvDigits, tvTitle,
          pvPreviewView);
    }
    // Reached only after a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
