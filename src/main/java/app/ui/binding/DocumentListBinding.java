/*
 * Binds a ConstraintLayout-rooted layout holding a primary icon button, a frame container, a
 * RecyclerView and two text views, so callers reach them through typed fields instead of repeated
 * id lookups. bind checks five child ids in a fixed order. It either returns a fully populated
 * binding or throws with the name of the first absent id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.MetamapIconButton;

public final class DocumentListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final MetamapIconButton primaryButton;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout docListContainer;

    /**
     * Found by the rvRecycler id; the binding only holds the reference and sets no adapter or
     * layout manager on it.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView confirmHintText;

    @NonNull
    public final TextView titleText;

    /**
     * Arguments map one to one onto fields; rootLayout and rootView receive the same view from
     * bind.
     */
    private DocumentListBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull MetamapIconButton primaryButton, @NonNull ConstraintLayout rootView,
            @NonNull FrameLayout docListContainer, @NonNull RecyclerView recyclerView,
            @NonNull TextView confirmHintText, @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.rootView = rootView;
        this.docListContainer = docListContainer;
        this.recyclerView = recyclerView;
        this.confirmHintText = confirmHintText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static DocumentListBinding bind(@NonNull View rootView) {
        // Looks up each required child in order; the first missing id is reported by name.
        int id;
        missingId: {
            id = R.id.btnActionPrimary;
            MetamapIconButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, but only after
            // btnActionPrimary has been found.
            ConstraintLayout view = (ConstraintLayout) rootView;

            id = R.id.flDocListParentContainer;
            FrameLayout docListContainer = ViewBindings.findChildViewById(rootView, id);
            if (docListContainer == null) {
                break missingId;
            }

            id = R.id.rvRecycler;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tvConfirmHint;
            TextView confirmHintText = ViewBindings.findChildViewById(rootView, id);
            if (confirmHintText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // All five lookups succeeded, so every @NonNull field gets a real view.
            return new DocumentListBinding((ConstraintLayout) rootView, primaryButton, view,
                    docListContainer, recyclerView, confirmHintText, titleText);
        }
        // id still holds the last id tried. For example, it holds R.id.rvRecycler when the
        // container was found but the list was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
