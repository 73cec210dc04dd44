/*
 * Binds the select-document layout: a RecyclerView, two country texts, a skip link, a TextView
 * under the progressBar id and a CardView. bind resolves the six ids in order. It returns an
 * instance only when every one exists under the root; the first missing id ends the search with an
 * exception naming it.
 */
package com.bravirex.metamap_sdk.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.UnderlineTextView;

/**
 * Typed references for the select-document layout. bind fills every field or throws.
 */
public final class MetamapFragmentSelectDocumentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound as found; bind attaches no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textCountry;

  @NonNull
  public final TextView textCountryTitle;

  @NonNull
  public final UnderlineTextView utvSkip;

  /**
   * Declared as a TextView, so the lookup under R.id.progressBar accepts only a TextView or
   * subclass; any other view class there throws ClassCastException in bind.
   */
  @NonNull
  public final TextView progressBar;

  /**
   * Checked last, so it is reported missing only when the five earlier views exist.
   */
  @NonNull
  public final CardView card;

  /**
   * Private; instances come only from bind.
   */
  private MetamapFragmentSelectDocumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView textCountry,
      @NonNull TextView textCountryTitle, @NonNull UnderlineTextView utvSkip,
      @NonNull TextView progressBar, @NonNull CardView card) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.textCountry = textCountry;
    this.textCountryTitle = textCountryTitle;
    this.utvSkip = utvSkip;
    this.progressBar = progressBar;
    this.card = card;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each assignment casts the found view to its field type, so a wrong class under an id throws
   * ClassCastException instead of the missing-view error.
   */
  @NonNull
  public static MetamapFragmentSelectDocumentBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // After a break, id holds the failed id, so only the first absent view is named; later ones
    // are not searched.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textCountry;
      TextView textCountry = ViewBindings.findChildViewById(rootView, id);
      if (textCountry == null) {
        break missingId;
      }

      id = R.id.textCountryTitle;
      TextView textCountryTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCountryTitle == null) {
        break missingId;
      }

      id = R.id.utvSkip;
      UnderlineTextView utvSkip = ViewBindings.findChildViewById(rootView, id);
      if (utvSkip == null) {
        break missingId;
      }

      id = R.id.progressBar;
      TextView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws after all six lookups
      // succeeded.
      return new MetamapFragmentSelectDocumentBinding((ConstraintLayout) rootView, recyclerView,
          textCountry, textCountryTitle, utvSkip, progressBar, card);
    }
    // Gives the id's package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
