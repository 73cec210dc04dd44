/*
 * Maps a phone-number entry layout rooted in a ConstraintLayout onto typed fields: two icon
 * buttons, an EditText, two containers, a progress bar, six text views, an underlined skip text
 * and a plain View. bind resolves fourteen child ids in a fixed order, casting the root after the
 * two buttons are found. It builds the binding only when every one is present. A missing id ends
 * the lookups at once and is reported by its resource name in a NullPointerException, so views
 * later in the order are never searched.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;
import com.bravirex.sdk_components.widget.UnderlineTextView;

public final class PhoneInputBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final MetamapIconButton primaryButton;

    @NonNull
    public final MetamapIconButton secondaryButton;

    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Typed as EditText, so the view under etPhone may be any EditText subclass; any other class
     * fails the assignment in bind.
     */
    @NonNull
    public final EditText phoneInput;

    @NonNull
    public final LinearLayout phoneContainer;

    /**
     * Bound from pbPrimaryProgress rather than pbProgress, so a layout change to either id needs
     * the matching change in bind.
     */
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout phoneDisplayContainer;

    @NonNull
    public final TextView countryCodeText;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView phoneCodeText;

    @NonNull
    public final TextView resendTimerText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final UnderlineTextView utvSkip;

    /**
     * Declared as a plain View, so any view class is accepted under vFocusCatcher; bind only
     * checks that it exists.
     */
    @NonNull
    public final View focusCatcher;

    /**
     * Sixteen parameters, stored in the order bind passes them. Swapping two of the same type,
     * such as two TextViews, would still compile yet attach the wrong view to a field.
     */
    private PhoneInputBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull MetamapIconButton primaryButton, @NonNull MetamapIconButton secondaryButton,
            @NonNull ConstraintLayout rootView, @NonNull EditText phoneInput,
            @NonNull LinearLayout phoneContainer, @NonNull ProgressBar progressBar,
            @NonNull RelativeLayout phoneDisplayContainer, @NonNull TextView countryCodeText,
            @NonNull TextView errorText, @NonNull TextView phoneCodeText,
            @NonNull TextView resendTimerText, @NonNull TextView subtitleText,
            @NonNull TextView titleText, @NonNull UnderlineTextView skipText,
            @NonNull View focusCatcher) {
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.rootView = rootView;
        this.phoneInput = phoneInput;
        this.phoneContainer = phoneContainer;
        this.progressBar = progressBar;
        this.phoneDisplayContainer = phoneDisplayContainer;
        this.countryCodeText = countryCodeText;
        this.errorText = errorText;
        this.phoneCodeText = phoneCodeText;
        this.resendTimerText = resendTimerText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.utvSkip = skipText;
        this.focusCatcher = focusCatcher;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static PhoneInputBinding bind(@NonNull View rootView) {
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

            // The cast sits after the two button lookups, so if either button is missing, the
            // missing-id error is raised instead of a wrong-root-type error.
            ConstraintLayout view = (ConstraintLayout) rootView;

            id = R.id.etPhone;
            EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            id = R.id.llPhoneNumberContainer;
            LinearLayout phoneContainer = ViewBindings.findChildViewById(rootView, id);
            if (phoneContainer == null) {
                break missingId;
            }

            id = R.id.pbPrimaryProgress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.rlPhoneNumberDisplayContainer;
            RelativeLayout phoneDisplayContainer = ViewBindings.findChildViewById(rootView, id);
            if (phoneDisplayContainer == null) {
                break missingId;
            }

            id = R.id.tvCountryCode;
            TextView countryCodeText = ViewBindings.findChildViewById(rootView, id);
            if (countryCodeText == null) {
                break missingId;
            }

            id = R.id.tvError;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.tvPhoneCode;
            TextView phoneCodeText = ViewBindings.findChildViewById(rootView, id);
            if (phoneCodeText == null) {
                break missingId;
            }

            id = R.id.tvResendTimer;
            TextView resendTimerText = ViewBindings.findChildViewById(rootView, id);
            if (resendTimerText == null) {
                break missingId;
            }

            id = R.id.tvSubtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // tvTitle, tvSubtitle and btnActionPrimary also appear in other layouts; the search
            // stays under rootView, so only this layout's copies are found.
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

            id = R.id.vFocusCatcher;
            View focusCatcher = ViewBindings.findChildViewById(rootView, id);
            if (focusCatcher == null) {
                break missingId;
            }

            // Argument order must match the constructor exactly. The cast root is passed first as
            // rootLayout and again, as view, for rootView.
            return new PhoneInputBinding((ConstraintLayout) rootView, primaryButton, secondaryButton,
                    view, phoneInput, phoneContainer, progressBar, phoneDisplayContainer,
                    countryCodeText, errorText, phoneCodeText, resendTimerText, subtitleText,
                    titleText, skipText, focusCatcher);
        }
        // Example: a layout lacking tvResendTimer passes the first nine lookups and breaks with id
        // set to R.id.tvResendTimer. The message then ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
