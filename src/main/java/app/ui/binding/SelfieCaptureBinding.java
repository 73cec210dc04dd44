/*
 * Gives typed access to an inflated ConstraintLayout capture screen: a CameraX PreviewView, a
 * VideoOverlay, capture and camera-switch image views, a title and an eSign text. bind casts the
 * root and looks up the six children by id in order. It throws a NullPointerException naming the
 * first missing one, and otherwise builds the binding through the private constructor.
 * contentLayout and the private rootLayout are the same view, which getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.VideoOverlay;

public final class SelfieCaptureBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same view as contentLayout; returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /** Image view of the capture action. */
  @NonNull
  public final ImageView ivActionCapture;

  /** Image button to switch the camera. */
  @NonNull
  public final ImageView rotateCameraImage;

  /** Preview view of the capture image. */
  @NonNull
  public final PreviewView pvPreviewView;

  /** eSign text. */
  @NonNull
  public final TextView eSignText;

  /** General title or headline for the context of this screen. */
  @NonNull
  public final TextView tvTitle;

  /**
   * Bound from R.id.voTakeSelfieFragment, the last lookup, so bind checks it only when the five
   * earlier views exist.
   */
  @NonNull
  public final VideoOverlay overlay;

  private SelfieCaptureBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView captureImage,
      @NonNull ImageView rotateCameraImage, @NonNull PreviewView previewView,
      @NonNull TextView eSignText, @NonNull TextView title, @NonNull VideoOverlay overlay) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.ivActionCapture = captureImage;
    this.rotateCameraImage = rotateCameraImage;
    this.pvPreviewView = previewView;
    this.eSignText = eSignText;
    this.tvTitle = title;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * The root cast is the first step, so a root that is not a ConstraintLayout throws
   * ClassCastException before any id is looked up.
   */
  @NonNull
  public static SelfieCaptureBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.ivActionCapture;
      ImageView captureImage = ViewBindings.findChildViewById(rootView, id);
      if (captureImage == null) {
        break missingId;
      }

      id = R.id.ivActionRotateCamera;
      ImageView rotateCameraImage = ViewBindings.findChildViewById(rootView, id);
      if (rotateCameraImage == null) {
        break missingId;
      }

      // bind only locates this PreviewView; nothing here attaches a camera to it.
      id = R.id.pvPreviewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.tvESign;
      TextView eSignText = ViewBindings.findChildViewById(rootView, id);
      if (eSignText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.voTakeSelfieFragment;
      VideoOverlay overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      return new SelfieCaptureBinding((ConstraintLayout) rootView, contentLayout, captureImage,
          rotateCameraImage, previewView, eSignText, title, overlay);
    }
    // A layout lacking tvESign passes the first three lookups and breaks at the fourth, so the
    // message names tvESign and tvTitle is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
