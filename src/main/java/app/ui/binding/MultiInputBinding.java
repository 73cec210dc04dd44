/*
 * Gives typed access to an inflated ConstraintLayout holding four EditText fields and an error
 * text. bind casts the root first, then looks up et1 to et4 and tvTextError in that order. It
 * throws a NullPointerException naming the first id not found, and otherwise builds the binding.
 * contentLayout and the private rootLayout are the same view, which getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;

public final class MultiInputBinding implements ViewBinding {
  /**
   * Same view as contentLayout; reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final EditText et1;

  @NonNull
  public final EditText et2;

  @NonNull
  public final EditText et3;

  @NonNull
  public final EditText et4;

  /** TextView that contains the error message. */
  @NonNull
  public final TextView errorText;

  private MultiInputBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull EditText firstInput,
      @NonNull EditText secondInput, @NonNull EditText thirdInput, @NonNull EditText fourthInput,
      @NonNull TextView errorText) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.et1 = firstInput;
    this.et2 = secondInput;
    this.et3 = thirdInput;
    this.et4 = fourthInput;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * The cast runs before any id is checked, so a non-ConstraintLayout root throws
   * ClassCastException even when every child exists.
   */
  @NonNull
  public static MultiInputBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // et1 is the first lookup, so its absence is reported ahead of any other missing field.
      id = R.id.et1;
      EditText firstInput = ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = R.id.et2;
      EditText secondInput = ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      id = R.id.et3;
      EditText thirdInput = ViewBindings.findChildViewById(rootView, id);
      if (thirdInput == null) {
        break missingId;
      }

      id = R.id.et4;
      EditText fourthInput = ViewBindings.findChildViewById(rootView, id);
      if (fourthInput == null) {
        break missingId;
      }

      id = R.id.tvTextError;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      return new MultiInputBinding((ConstraintLayout) rootView, contentLayout, firstInput,
          secondInput, thirdInput, fourthInput, errorText);
    }
    // If et3 and et4 are both missing, bind stops at et3 and the message names et3; tvTextError is
    // never looked up in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
