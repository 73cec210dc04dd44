/*
 * Gives typed access to a ConstraintLayout-rooted playback layout: three image views, a hint text,
 * a TextureView and a video overlay. bind casts the root before any lookup, then resolves six
 * child ids in order. It returns a full binding or throws a NullPointerException that names the
 * first missing id.
 */
package app.ui.binding;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.VideoOverlay;

public final class VideoPlaybackBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView playIcon;

    @NonNull
    public final ImageView retryIcon;

    @NonNull
    public final ImageView uploadIcon;

    @NonNull
    public final TextView hintText;

    /**
     * The view under tvTextureView must be a TextureView or a subclass, or the assignment in bind
     * throws ClassCastException.
     */
    @NonNull
    public final TextureView textureView;

    @NonNull
    public final VideoOverlay overlay;

    private VideoPlaybackBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout rootView, @NonNull ImageView playIcon,
            @NonNull ImageView retryIcon, @NonNull ImageView uploadIcon, @NonNull TextView hintText,
            @NonNull TextureView textureView, @NonNull VideoOverlay overlay) {
        this.rootLayout = rootLayout;
        this.rootView = rootView;
        this.playIcon = playIcon;
        this.retryIcon = retryIcon;
        this.uploadIcon = uploadIcon;
        this.hintText = hintText;
        this.textureView = textureView;
        this.overlay = overlay;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static VideoPlaybackBinding bind(@NonNull View rootView) {
        // Looks up each required child in order; the first missing id is reported by name.
        ConstraintLayout view = (ConstraintLayout) rootView;
        int id;
        missingId: {
            id = R.id.ivPlayCTA;
            ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
            if (playIcon == null) {
                break missingId;
            }

            id = R.id.ivRetryCTA;
            ImageView retryIcon = ViewBindings.findChildViewById(rootView, id);
            if (retryIcon == null) {
                break missingId;
            }

            id = R.id.ivUpload;
            ImageView uploadIcon = ViewBindings.findChildViewById(rootView, id);
            if (uploadIcon == null) {
                break missingId;
            }

            id = R.id.tvLivenessHint;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.tvTextureView;
            TextureView textureView = ViewBindings.findChildViewById(rootView, id);
            if (textureView == null) {
                break missingId;
            }

            id = R.id.voLivenessPreview;
            VideoOverlay overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed; rootLayout and rootView get the same
            // cast root.
            return new VideoPlaybackBinding((ConstraintLayout) rootView, view, playIcon, retryIcon,
                    uploadIcon, hintText, textureView, overlay);
        }
        // Example: a layout with the three icons but no tvLivenessHint breaks after the fourth
        // lookup. The message names that id, and the texture view and overlay are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
