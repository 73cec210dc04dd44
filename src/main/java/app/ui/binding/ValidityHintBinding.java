/*
 * Binds a ConstraintLayout-rooted screen with two icon buttons, two images, a LinearLayout
 * container and eight text views, four of them numbered hint lines. bind looks up thirteen child
 * ids in a fixed order, casting the root after the two buttons. It returns a binding only when
 * every id resolves. The first missing id stops the search and is reported by resource name
 * through a NullPointerException. getRoot and the public rootView field point at the same root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

public final class ValidityHintBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final MetamapIconButton primaryButton;

    @NonNull
    public final MetamapIconButton secondaryButton;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView mainIcon;

    @NonNull
    public final ImageView validityIcon;

    @NonNull
    public final LinearLayout hintContainer;

    /**
     * Fields, constructor parameters and lookups all follow alphabetical id order, so
     * fourthHintText comes before secondHintText. A new field must be inserted at the same
     * position in all three places.
     */
    @NonNull
    public final TextView firstHintText;

    @NonNull
    public final TextView fourthHintText;

    @NonNull
    public final TextView hintTitleText;

    @NonNull
    public final TextView secondHintText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView thirdHintText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView validityText;

    /**
     * Fifteen parameters, with eight TextViews in a row; a swapped pair still compiles and shows
     * text in the wrong view.
     */
    private ValidityHintBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull MetamapIconButton primaryButton, @NonNull MetamapIconButton secondaryButton,
            @NonNull ConstraintLayout rootView, @NonNull ImageView mainIcon,
            @NonNull ImageView validityIcon, @NonNull LinearLayout hintContainer,
            @NonNull TextView firstHintText, @NonNull TextView fourthHintText,
            @NonNull TextView hintTitleText, @NonNull TextView secondHintText,
            @NonNull TextView subtitleText, @NonNull TextView thirdHintText,
            @NonNull TextView titleText, @NonNull TextView validityText) {
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.rootView = rootView;
        this.mainIcon = mainIcon;
        this.validityIcon = validityIcon;
        this.hintContainer = hintContainer;
        this.firstHintText = firstHintText;
        this.fourthHintText = fourthHintText;
        this.hintTitleText = hintTitleText;
        this.secondHintText = secondHintText;
        this.subtitleText = subtitleText;
        this.thirdHintText = thirdHintText;
        this.titleText = titleText;
        this.validityText = validityText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ValidityHintBinding bind(@NonNull View rootView) {
        // Looks up each required child in order; the first missing id is reported by name.
        int id;
        missingId: {
            id = R.id.btnActionPrimary;
            MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.btnActionSecondary;
            MetamapIconButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            // Checked only after both buttons exist, so a missing button is reported even when the
            // root type is also wrong.
            ConstraintLayout view = (ConstraintLayout) rootView;

            id = R.id.ivMain;
            ImageView mainIcon = ViewBindings.findChildViewById(rootView, id);
            if (mainIcon == null) {
                break missingId;
            }

            id = R.id.ivValidityHintSymbol;
            ImageView validityIcon = ViewBindings.findChildViewById(rootView, id);
            if (validityIcon == null) {
                break missingId;
            }

            // The container is required along with the hint texts. The search covers nested
            // descendants, so the hint texts are found even if they sit inside this container.
            id = R.id.llValidityHint;
            LinearLayout hintContainer = ViewBindings.findChildViewById(rootView, id);
            if (hintContainer == null) {
                break missingId;
            }

            id = R.id.tvFirstHint;
            TextView firstHintText = ViewBindings.findChildViewById(rootView, id);
            if (firstHintText == null) {
                break missingId;
            }

            id = R.id.tvFourthHint;
            TextView fourthHintText = ViewBindings.findChildViewById(rootView, id);
            if (fourthHintText == null) {
                break missingId;
            }

            id = R.id.tvHintTitle;
            TextView hintTitleText = ViewBindings.findChildViewById(rootView, id);
            if (hintTitleText == null) {
                break missingId;
            }

            id = R.id.tvSecondHint;
            TextView secondHintText = ViewBindings.findChildViewById(rootView, id);
            if (secondHintText == null) {
                break missingId;
            }

            id = R.id.tvSubtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tvThirdHint;
            TextView thirdHintText = ViewBindings.findChildViewById(rootView, id);
            if (thirdHintText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tvValidityHint;
            TextView validityText = ViewBindings.findChildViewById(rootView, id);
            if (validityText == null) {
                break missingId;
            }

            // Every field receives a non-null view here, and the cast root fills both rootLayout
            // and rootView.
            return new ValidityHintBinding((ConstraintLayout) rootView, primaryButton, secondaryButton,
                    view, mainIcon, validityIcon, hintContainer, firstHintText, fourthHintText,
                    hintTitleText, secondHintText, subtitleText, thirdHintText, titleText,
                    validityText);
        }
        // Example: with every view present except tvThirdHint, lookups one through ten succeed and
        // id holds R.id.tvThirdHint. tvTitle and tvValidityHint are then never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
