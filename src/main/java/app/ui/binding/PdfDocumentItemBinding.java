/*
 * Binds a list-item layout whose root is itself an ImageView, so bind needs no child lookups and
 * stores that one view as both root and imageView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravirex.metamap_sdk.R;

import androidx.viewbinding.ViewBinding;

public final class PdfDocumentItemBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView imageView;

  private PdfDocumentItemBinding(@NonNull ImageView rootView, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so that bind gets the item view itself, and is then
    // attached by hand; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.metamap_item_pdf_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfDocumentItemBinding bind(@NonNull View rootView) {
    // This explicit check throws before the cast, with the parameter name as its message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView imageView = (ImageView) rootView;

    // The same ImageView fills both slots.
    return new PdfDocumentItemBinding((ImageView) rootView, imageView);
  }
}
