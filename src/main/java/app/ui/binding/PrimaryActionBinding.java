/*
 * Holds the four child views of a ConstraintLayout-rooted screen: an icon button, an image, and
 * title and subtitle texts. bind finds them in order and throws a NullPointerException naming the
 * first missing id. Otherwise it returns a binding whose getRoot and rootView are the same root.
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
import com.bravirex.sdk_components.widget.MetamapIconButton;

public final class PrimaryActionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Bound from btnPrimaryAction, unlike the other bindings here that use btnActionPrimary; a
     * layout carrying only the other id fails at this lookup.
     */
    @NonNull
    public final MetamapIconButton primaryButton;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView mainIcon;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    private PrimaryActionBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout rootView,
            @NonNull ImageView mainIcon, @NonNull TextView subtitleText,
            @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.rootView = rootView;
        this.mainIcon = mainIcon;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static PrimaryActionBinding bind(@NonNull View rootView) {
        // Looks up each required child in order; the first missing id is reported by name.
        int id;
        missingId: {
            id = R.id.btnPrimaryAction;
            MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            ConstraintLayout view = (ConstraintLayout) rootView;

            id = R.id.ivMain;
            ImageView mainIcon = ViewBindings.findChildViewById(rootView, id);
            if (mainIcon == null) {
                break missingId;
            }

            id = R.id.tvSubtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new PrimaryActionBinding((ConstraintLayout) rootView, primaryButton, view,
                    mainIcon, subtitleText, titleText);
        }
        // id is whichever of the four was tried last. For a layout without tvSubtitle, the message
        // names tvSubtitle and tvTitle is never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
