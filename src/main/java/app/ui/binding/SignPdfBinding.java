/*
 * Binds an inflated PDF-signing layout to typed fields: a PinchRecyclerView, a CardView and a
 * FrameLayout container, two progress bars, a name input with its title, sign and next buttons,
 * and several texts. bind searches for sixteen child IDs in order and throws a
 * NullPointerException naming the first one absent. The root is cast to ConstraintLayout and
 * stored as both the private root and containerLayout. Because the constructor takes its views by
 * position and many share a type, the argument order in bind must follow the constructor's
 * parameter list.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;
import com.bravirex.sdk_components.widget.pinch_recycler_view.PinchRecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SignPdfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This button is found under R.id.btnNext, while signButton comes from R.id.btnSign.
   */
  @NonNull
  public final MetamapIconButton nextButton;

  @NonNull
  public final MetamapIconButton signButton;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ConstraintLayout clMoveToNextContainer;

  @NonNull
  public final ConstraintLayout clSignatureContainer;

  @NonNull
  public final CardView pdfContainer;

  @NonNull
  public final EditText etName;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Two progress bars are bound: this one from R.id.pbPdfLoading and pbProgress from
   * R.id.pbProgress; their constructor parameters are named pdfLoadingBar and progressBar.
   */
  @NonNull
  public final ProgressBar pbPdfLoading;

  @NonNull
  public final ProgressBar pbProgress;

  /**
   * This field is typed as the library's PinchRecyclerView; bind casts the view under R.id.rvPdf
   * to it, so a plain RecyclerView with that ID would throw ClassCastException.
   */
  @NonNull
  public final PinchRecyclerView pdfRecyclerView;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView nameTitleText;

  @NonNull
  public final TextView openPdfText;

  @NonNull
  public final TextView signHintText;

  @NonNull
  public final TextView titleText;

  /**
   * Field names and parameter names differ in places, such as clSignatureContainer taking
   * signatureContainer and etName taking nameEditText; the assignments below are the only mapping
   * between them.
   */
  private SignPdfBinding(@NonNull ConstraintLayout rootView, @NonNull MetamapIconButton nextButton,
      @NonNull MetamapIconButton signButton, @NonNull ConstraintLayout containerLayout,
      @NonNull ConstraintLayout moveToNextContainer,
      @NonNull ConstraintLayout signatureContainer, @NonNull CardView pdfContainer,
      @NonNull EditText nameEditText, @NonNull FrameLayout frameContainer,
      @NonNull ProgressBar pdfLoadingBar, @NonNull ProgressBar progressBar,
      @NonNull PinchRecyclerView pdfRecyclerView, @NonNull TextView footerText,
      @NonNull TextView messageText, @NonNull TextView nameTitleText, @NonNull TextView openPdfText,
      @NonNull TextView signHintText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.signButton = signButton;
    this.containerLayout = containerLayout;
    this.clMoveToNextContainer = moveToNextContainer;
    this.clSignatureContainer = signatureContainer;
    this.pdfContainer = pdfContainer;
    this.etName = nameEditText;
    this.frameContainer = frameContainer;
    this.pbPdfLoading = pdfLoadingBar;
    this.pbProgress = progressBar;
    this.pdfRecyclerView = pdfRecyclerView;
    this.footerText = footerText;
    this.messageText = messageText;
    this.nameTitleText = nameTitleText;
    this.openPdfText = openPdfText;
    this.signHintText = signHintText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignPdfBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup that returns null breaks out here and skips the return, and id then holds the
    // failed ID for the message below.
    missingId: {
      id = R.id.btnNext;
      MetamapIconButton nextButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.btnSign;
      MetamapIconButton signButton = (MetamapIconButton) ViewBindings.findChildViewById(rootView, id);
      if (signButton == null) {
        break missingId;
      }

      // This is cast without a lookup, so this step cannot break the block; a root of another type
      // throws ClassCastException instead.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.clMoveToNextContainer;
      ConstraintLayout moveToNextContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (moveToNextContainer == null) {
        break missingId;
      }

      id = R.id.clSignatureContainer;
      ConstraintLayout signatureContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (signatureContainer == null) {
        break missingId;
      }

      // The cv, fl and rv IDs are cast to CardView, FrameLayout and PinchRecyclerView, so a view
      // of another type under one of these IDs throws ClassCastException rather than the
      // missing-view exception.
      id = R.id.cvPdfContainer;
      CardView pdfContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (pdfContainer == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText nameEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.flContainer;
      FrameLayout frameContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.pbPdfLoading;
      ProgressBar pdfLoadingBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pdfLoadingBar == null) {
        break missingId;
      }

      id = R.id.pbProgress;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvPdf;
      PinchRecyclerView pdfRecyclerView = (PinchRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (pdfRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tvNameTitle;
      TextView nameTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameTitleText == null) {
        break missingId;
      }

      // The ID is tvOpenPDF with uppercase PDF, while the field is openPdfText.
      id = R.id.tvOpenPDF;
      TextView openPdfText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (openPdfText == null) {
        break missingId;
      }

      id = R.id.tvSignHint;
      TextView signHintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (signHintText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // containerLayout appears twice, filling the root slot and the containerLayout slot.
      return new SignPdfBinding(containerLayout, nextButton, signButton, containerLayout,
          moveToNextContainer, signatureContainer, pdfContainer, nameEditText, frameContainer,
          pdfLoadingBar, progressBar, pdfRecyclerView, footerText, messageText, nameTitleText,
          openPdfText, signHintText, titleText);
    }
    // This is reached only through break; for example, a layout without tvSignHint gives a message
    // ending in that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
