package app.ui.binding2;

import android.view.View;
import android.widget.Button;

import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the microphone permission screen: its root and the button that asks for the permission.
 */
public final class MicrophonePermissionBinding implements ViewBinding {
    private final View root;
    public final Button requestPermissionButton;

    private MicrophonePermissionBinding(View root_, Button requestPermissionButton_) {
        this.root = root_;
        this.requestPermissionButton = requestPermissionButton_;
    }

    public View getRoot() {
        return this.root;
    }

    public static MicrophonePermissionBinding bind(View rootView) {
        int id = ResourceIds.requestPermissionButton;
        Button requestPermissionButton_ = ViewBindings.findChildViewById(rootView, id);
        if (requestPermissionButton_ != null) {
            return new MicrophonePermissionBinding(rootView, requestPermissionButton_);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
