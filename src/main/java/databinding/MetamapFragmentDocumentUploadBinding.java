/*
 * Holds typed references to the document upload layout's views. bind looks up the required
 * children in the order frame container, phone container, image. On the first one that is missing,
 * it throws a NullPointerException that names the id. Otherwise it wraps the root, which must
 * itself be a ConstraintLayout, and getRoot hands back that same view.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;

/**
 * Typed references for the document upload layout. Its root is the content container. bind fills
 * every field or throws.
 */
public final class MetamapFragmentDocumentUploadBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout vgContentContainer;

  @NonNull
  public final FrameLayout vgFrameContainer;

  @NonNull
  public final FrameLayout vgPhoneContainer;

  @NonNull
  public final ImageView ivDocumentUpload;

  /**
   * The constructor is private, so instances come only from bind with every field already found.
   */
  private MetamapFragmentDocumentUploadBinding(@NonNull ConstraintLayout vgContentContainer,
      @NonNull FrameLayout vgFrameContainer, @NonNull FrameLayout vgPhoneContainer,
      @NonNull ImageView ivDocumentUpload) {
    this.vgContentContainer = vgContentContainer;
    this.vgFrameContainer = vgFrameContainer;
    this.vgPhoneContainer = vgPhoneContainer;
    this.ivDocumentUpload = ivDocumentUpload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return vgContentContainer;
  }

  @NonNull
  public static MetamapFragmentDocumentUploadBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.vgFrameContainer;
      FrameLayout vgFrameContainer = ViewBindings.findChildViewById(rootView, id);
      if (vgFrameContainer == null) {
        break missingId;
      }

      id = R.id.vgPhoneContainer;
      FrameLayout vgPhoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (vgPhoneContainer == null) {
        break missingId;
      }

      id = R.id.ivDocumentUpload;
      ImageView ivDocumentUpload = ViewBindings.findChildViewById(rootView, id);
      if (ivDocumentUpload == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of another type fails here with
      // ClassCastException instead of the missing-view error.
      return new MetamapFragmentDocumentUploadBinding((ConstraintLayout) rootView, vgFrameContainer,
          vgPhoneContainer, ivDocumentUpload);
    }
    // This is reached only through a break, so id is the first id whose lookup returned null.
    // getResourceName turns it into a readable package, type and name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
