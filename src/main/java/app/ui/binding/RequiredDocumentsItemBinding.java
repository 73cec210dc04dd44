/*
 * Binds an inflated required-documents list item to typed fields: two document rows, each with an
 * image, a type text and an "or" text, plus an "and" text, a bottom "or" text, two divider views
 * and their containers. inflate creates the item from its layout and hands the result to bind.
 * bind searches for thirteen child IDs in order and throws a NullPointerException naming the first
 * one absent. The root is cast to ConstraintLayout and stored as both the private root and
 * containerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravirex.metamap_sdk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RequiredDocumentsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a child ConstraintLayout found under R.id.clDivider, distinct from the root.
   */
  @NonNull
  public final ConstraintLayout dividerContainer;

  @NonNull
  public final ConstraintLayout firstContainer;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ConstraintLayout secondItemContainer;

  @NonNull
  public final ImageView firstDocumentImage;

  @NonNull
  public final ImageView secondDocumentImage;

  @NonNull
  public final TextView andText;

  @NonNull
  public final TextView bottomOrText;

  @NonNull
  public final TextView firstDocumentTypeText;

  @NonNull
  public final TextView firstItemOrText;

  @NonNull
  public final TextView secondDocumentTypeText;

  @NonNull
  public final TextView secondItemOrText;

  /**
   * Like topAndDivider, this field is typed as plain View, so callers can change only View-level
   * properties such as visibility without a cast.
   */
  @NonNull
  public final View bottomAndDivider;

  @NonNull
  public final View topAndDivider;

  /**
   * Arguments are assigned by position, and many share a type, so the order in which bind passes
   * them must match this list exactly.
   */
  private RequiredDocumentsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dividerContainer, @NonNull ConstraintLayout firstContainer,
      @NonNull ConstraintLayout containerLayout, @NonNull ConstraintLayout secondItemContainer,
      @NonNull ImageView firstDocumentImage, @NonNull ImageView secondDocumentImage,
      @NonNull TextView andText, @NonNull TextView bottomOrText,
      @NonNull TextView firstDocumentTypeText, @NonNull TextView firstItemOrText,
      @NonNull TextView secondDocumentTypeText, @NonNull TextView secondItemOrText,
      @NonNull View bottomAndDivider, @NonNull View topAndDivider) {
    this.rootView = rootView;
    this.dividerContainer = dividerContainer;
    this.firstContainer = firstContainer;
    this.containerLayout = containerLayout;
    this.secondItemContainer = secondItemContainer;
    this.firstDocumentImage = firstDocumentImage;
    this.secondDocumentImage = secondDocumentImage;
    this.andText = andText;
    this.bottomOrText = bottomOrText;
    this.firstDocumentTypeText = firstDocumentTypeText;
    this.firstItemOrText = firstItemOrText;
    this.secondDocumentTypeText = secondDocumentTypeText;
    this.secondItemOrText = secondItemOrText;
    this.bottomAndDivider = bottomAndDivider;
    this.topAndDivider = topAndDivider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequiredDocumentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to inflate; passing false returns the inflated item root,
    // which bind needs, and addView then attaches it. With attachToParent true and a null parent,
    // addView throws.
    View root = inflater.inflate(R.layout.metamap_item_required_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true, the view is already added to parent before bind runs, so a
    // missing ID throws after the item has been attached.
    return bind(root);
  }

  @NonNull
  public static RequiredDocumentsItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives all thirteen checks one exit: a null result breaks out and skips the
    // return, leaving id at the failed ID.
    missingId: {
      id = R.id.clDivider;
      ConstraintLayout dividerContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (dividerContainer == null) {
        break missingId;
      }

      id = R.id.clFirstContainer;
      ConstraintLayout firstContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstContainer == null) {
        break missingId;
      }

      // The root is cast, not searched, so it needs no ID check; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.clSecondItemContainer;
      ConstraintLayout secondItemContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondItemContainer == null) {
        break missingId;
      }

      id = R.id.ivFirstDocument;
      ImageView firstDocumentImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (firstDocumentImage == null) {
        break missingId;
      }

      id = R.id.ivSecondDocument;
      ImageView secondDocumentImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (secondDocumentImage == null) {
        break missingId;
      }

      id = R.id.tvAnd;
      TextView andText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (andText == null) {
        break missingId;
      }

      id = R.id.tvBottomOr;
      TextView bottomOrText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bottomOrText == null) {
        break missingId;
      }

      id = R.id.tvFirstDocumentType;
      TextView firstDocumentTypeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (firstDocumentTypeText == null) {
        break missingId;
      }

      id = R.id.tvFirstItemOr;
      TextView firstItemOrText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (firstItemOrText == null) {
        break missingId;
      }

      id = R.id.tvSecondDocumentType;
      TextView secondDocumentTypeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondDocumentTypeText == null) {
        break missingId;
      }

      id = R.id.tvSecondItemOr;
      TextView secondItemOrText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondItemOrText == null) {
        break missingId;
      }

      // There is no cast here, so a divider of any View subclass is accepted under this ID.
      id = R.id.viewDividerBottomAnd;
      View bottomAndDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomAndDivider == null) {
        break missingId;
      }

      id = R.id.viewDividerTopAnd;
      View topAndDivider = ViewBindings.findChildViewById(rootView, id);
      if (topAndDivider == null) {
        break missingId;
      }

      // containerLayout goes into both the root position and the containerLayout position.
      return new RequiredDocumentsItemBinding(containerLayout, dividerContainer, firstContainer,
          containerLayout, secondItemContainer, firstDocumentImage, secondDocumentImage, andText,
          bottomOrText, firstDocumentTypeText, firstItemOrText, secondDocumentTypeText,
          secondItemOrText, bottomAndDivider, topAndDivider);
    }
    // This is reached only through break; for example, a layout lacking tvBottomOr produces a
    // message ending in that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
