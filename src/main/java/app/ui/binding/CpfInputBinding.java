/*
 * Gives typed access to the views of an inflated ConstraintLayout screen: a CpfEditText, a card
 * image, a title, a country title, a description and an icon button. bind finds each child by id
 * in order and throws at the first one missing. Otherwise it hands them all to the private
 * constructor. The same root view is held as contentLayout and as the private rootLayout that
 * getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.feature.document.fragment.CpfEditText;
import com.bravirex.sdk_components.widget.MetamapIconButton;

public final class CpfInputBinding implements ViewBinding {
  /** Root layout, also exposed as the content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Looked up from R.id.btnSkipSubmit and passed in through the constructor parameter named
   * primaryButton. It is the first view bind checks.
   */
  @NonNull
  public final MetamapIconButton btnSkipSubmit;

  @NonNull
  public final CpfEditText cpfInput;

  /** ID card image. */
  @NonNull
  public final ImageView ivCard;

  /** Descriptive text. */
  @NonNull
  public final TextView description;

  /** General title or headline for the context of this screen. */
  @NonNull
  public final TextView title;

  /** Country title. */
  @NonNull
  public final TextView countryTitle;

  /**
   * bind passes the same ConstraintLayout as both rootLayout and contentLayout.
   */
  private CpfInputBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout contentLayout,
      @NonNull CpfEditText cpfInput, @NonNull ImageView cardImage, @NonNull TextView description,
      @NonNull TextView title, @NonNull TextView countryTitle) {
    this.rootLayout = rootLayout;
    this.btnSkipSubmit = primaryButton;
    this.contentLayout = contentLayout;
    this.cpfInput = cpfInput;
    this.ivCard = cardImage;
    this.description = description;
    this.title = title;
    this.countryTitle = countryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CpfInputBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Six lookups run in this order: btnSkipSubmit, etCpf, ivCard, tvDescription, tvTitle,
    // tvTitleCountry. Each step sets id before its lookup, so a break leaves the failing id for
    // the message.
    missingId: {
      id = R.id.btnSkipSubmit;
      MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      // The root cast sits between the first and second lookups. A non-ConstraintLayout root with
      // no btnSkipSubmit fails on the missing id rather than on the cast.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.etCpf;
      CpfEditText cpfInput = ViewBindings.findChildViewById(rootView, id);
      if (cpfInput == null) {
        break missingId;
      }

      id = R.id.ivCard;
      ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvTitleCountry;
      TextView countryTitle = ViewBindings.findChildViewById(rootView, id);
      if (countryTitle == null) {
        break missingId;
      }

      return new CpfInputBinding((ConstraintLayout) rootView, primaryButton, contentLayout,
          cpfInput, cardImage, description, title, countryTitle);
    }
    // Builds the message from the id left by the break. If only tvTitleCountry is missing, all
    // five earlier lookups succeed and the text names tvTitleCountry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
