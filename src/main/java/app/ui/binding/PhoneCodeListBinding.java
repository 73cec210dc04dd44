/*
 * Binds a LinearLayout-rooted list screen with a RecyclerView, a platform SearchView and a title
 * text view. bind casts the root and looks up the three children in order. It returns a binding or
 * throws a NullPointerException with the first missing id's name; getRoot and rootView share one
 * object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;

public final class PhoneCodeListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * This is android.widget.SearchView, so the view under svSearch must be that platform class or
     * a subclass, or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final SearchView searchView;

    @NonNull
    public final TextView titleText;

    private PhoneCodeListBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout rootView,
            @NonNull RecyclerView recyclerView, @NonNull SearchView searchView,
            @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.searchView = searchView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static PhoneCodeListBinding bind(@NonNull View rootView) {
        // Looks up each required child in order; the first missing id is reported by name.
        int id;
        missingId: {
            LinearLayout view = (LinearLayout) rootView;

            id = R.id.rvPhoneCode;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.svSearch;
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new PhoneCodeListBinding((LinearLayout) rootView, view, recyclerView, searchView,
                    titleText);
        }
        // Reached only after a break, so id is one of rvPhoneCode, svSearch or tvTitle, whichever
        // was tried first without a match.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
