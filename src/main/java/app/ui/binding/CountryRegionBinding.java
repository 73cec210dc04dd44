/*
 * Holds typed references to the views of one inflated layout whose root is a ConstraintLayout: a
 * primary icon button, an image, a progress bar, three text views and an underlined skip text. The
 * constructor is private, so the static bind method is the way to build an instance. bind resolves
 * every child id under the given root. It either returns a binding with every field set or throws,
 * naming the first id it could not find. getRoot returns the same root object that the public
 * rootView field holds.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;
import com.bravirex.sdk_components.widget.UnderlineTextView;

public final class CountryRegionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final MetamapIconButton primaryButton;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivMain;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView countryNameText;

    @NonNull
    public final TextView countryRegionText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final UnderlineTextView utvSkip;

    /**
     * Only stores its arguments; bind has already checked each of them is non-null before calling
     * it.
     */
    private CountryRegionBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout rootView,
            @NonNull ImageView mainIcon, @NonNull ProgressBar progressBar,
            @NonNull TextView countryNameText, @NonNull TextView countryRegionText,
            @NonNull TextView titleText, @NonNull UnderlineTextView skipText) {
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.rootView = rootView;
        this.ivMain = mainIcon;
        this.progressBar = progressBar;
        this.countryNameText = countryNameText;
        this.countryRegionText = countryRegionText;
        this.titleText = titleText;
        this.utvSkip = skipText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CountryRegionBinding bind(@NonNull View rootView) {
        // Looks up each required child in order; the first missing id is reported by name.
        int id;
        // The labeled block lets each failed lookup jump straight to the error path while id still
        // holds the id that was just tried.
        missingId: {
            id = R.id.btnActionPrimary;
            MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            // The cast comes after the button lookup, so a root lacking btnActionPrimary reports
            // the missing id before its class is ever checked.
            ConstraintLayout view = (ConstraintLayout) rootView;

            id = R.id.ivMain;
            ImageView mainIcon = ViewBindings.findChildViewById(rootView, id);
            if (mainIcon == null) {
                break missingId;
            }

            id = R.id.pbProgress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvCountryName;
            TextView countryNameText = ViewBindings.findChildViewById(rootView, id);
            if (countryNameText == null) {
                break missingId;
            }

            id = R.id.tvCountryRegion;
            TextView countryRegionText = ViewBindings.findChildViewById(rootView, id);
            if (countryRegionText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.utvSkip;
            UnderlineTextView skipText = ViewBindings.findChildViewById(rootView, id);
            if (skipText == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeeded; rootView is cast again for
            // rootLayout, so both fields hold the same object.
            return new CountryRegionBinding((ConstraintLayout) rootView, primaryButton, view,
                    mainIcon, progressBar, countryNameText, countryRegionText, titleText, skipText);
        }
        // getResourceName turns the numeric id into its full "package:id/name" form, so a layout
        // missing only tvTitle gets a message ending in that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
