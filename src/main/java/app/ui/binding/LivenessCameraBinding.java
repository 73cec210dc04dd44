/*
 * Gives typed access to the views of a camera screen layout rooted in a ConstraintLayout: a
 * CameraX PreviewView, a round video view, a video overlay, three image views and three text
 * views. bind casts the root before any lookup, then resolves nine child ids in a fixed order. It
 * returns a binding only when all nine exist, and otherwise throws a NullPointerException naming
 * the first missing id. The same root object backs both getRoot and the public rootView field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravirex.metamap_sdk.R;
import com.bravirex.sdk_components.widget.RoundVideoView;
import com.bravirex.sdk_components.widget.VideoOverlay;

public final class LivenessCameraBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView actionPrimaryIcon;

    @NonNull
    public final ImageView recordingIndicator;

    @NonNull
    public final ImageView rotateCameraButton;

    /**
     * CameraX preview surface; the binding stores it but binds no camera use case to it.
     */
    @NonNull
    public final PreviewView previewView;

    /**
     * Component-library widget held only as a reference; this class calls nothing on it.
     */
    @NonNull
    public final RoundVideoView livenessHintVideo;

    @NonNull
    public final TextView esignText;

    @NonNull
    public final TextView livenessHintText;

    @NonNull
    public final TextView makeTwoCirclesText;

    @NonNull
    public final VideoOverlay livenessOverlay;

    /**
     * Eleven arguments in the same order as the fields; rootLayout and rootView are the same view.
     */
    private LivenessCameraBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout rootView, @NonNull ImageView actionPrimaryIcon,
            @NonNull ImageView recordingIndicator, @NonNull ImageView rotateCameraButton,
            @NonNull PreviewView previewView, @NonNull RoundVideoView livenessHintVideo,
            @NonNull TextView esignText, @NonNull TextView livenessHintText,
            @NonNull TextView makeTwoCirclesText, @NonNull VideoOverlay livenessOverlay) {
        this.rootLayout = rootLayout;
        this.rootView = rootView;
        this.actionPrimaryIcon = actionPrimaryIcon;
        this.recordingIndicator = recordingIndicator;
        this.rotateCameraButton = rotateCameraButton;
        this.previewView = previewView;
        this.livenessHintVideo = livenessHintVideo;
        this.esignText = esignText;
        this.livenessHintText = livenessHintText;
        this.makeTwoCirclesText = makeTwoCirclesText;
        this.livenessOverlay = livenessOverlay;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static LivenessCameraBinding bind(@NonNull View rootView) {
        // Looks up each required child in order; the first missing id is reported by name.
        ConstraintLayout view = (ConstraintLayout) rootView;
        int id;
        // Each break leaves id set to the failing lookup, which the code after the block turns
        // into a readable name.
        missingId: {
            id = R.id.ivActionPrimary;
            ImageView actionPrimaryIcon = ViewBindings.findChildViewById(rootView, id);
            if (actionPrimaryIcon == null) {
                break missingId;
            }

            id = R.id.ivRecordingIndicator;
            ImageView recordingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (recordingIndicator == null) {
                break missingId;
            }

            id = R.id.ivRotateCameraCTA;
            ImageView rotateCameraButton = ViewBindings.findChildViewById(rootView, id);
            if (rotateCameraButton == null) {
                break missingId;
            }

            id = R.id.pvPreviewView;
            PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
            if (previewView == null) {
                break missingId;
            }

            id = R.id.rvvLivenessHint;
            RoundVideoView livenessHintVideo = ViewBindings.findChildViewById(rootView, id);
            if (livenessHintVideo == null) {
                break missingId;
            }

            id = R.id.tvEsign;
            TextView esignText = ViewBindings.findChildViewById(rootView, id);
            if (esignText == null) {
                break missingId;
            }

            id = R.id.tvHintLiveness;
            TextView livenessHintText = ViewBindings.findChildViewById(rootView, id);
            if (livenessHintText == null) {
                break missingId;
            }

            // A view with this id whose class is not a TextView throws ClassCastException at the
            // assignment instead of yielding null.
            id = R.id.tvMakeTwoCirclesWithNoseTxt;
            TextView makeTwoCirclesText = ViewBindings.findChildViewById(rootView, id);
            if (makeTwoCirclesText == null) {
                break missingId;
            }

            id = R.id.voLiveness;
            VideoOverlay livenessOverlay = ViewBindings.findChildViewById(rootView, id);
            if (livenessOverlay == null) {
                break missingId;
            }

            // rootView is cast a second time so that rootLayout and rootView receive the same
            // object.
            return new LivenessCameraBinding((ConstraintLayout) rootView, view, actionPrimaryIcon,
                    recordingIndicator, rotateCameraButton, previewView, livenessHintVideo,
                    esignText, livenessHintText, makeTwoCirclesText, livenessOverlay);
        }
        // Example: if every view through tvHintLiveness exists but tvMakeTwoCirclesWithNoseTxt
        // does not, id holds that id and the message names it. voLiveness is then never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
