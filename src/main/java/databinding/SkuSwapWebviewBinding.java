package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binds the plan swap web screen: the plans web view and its loading bar.
 */
public final class SkuSwapWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView plansWebView;

  @NonNull
  public final ProgressBar progressBar;

  private SkuSwapWebviewBinding(@NonNull FrameLayout rootView, @NonNull WebView plansWebView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.plansWebView = plansWebView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SkuSwapWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sku_swap_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SkuSwapWebviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.plansWebView;
      WebView plansWebView = ViewBindings.findChildViewById(rootView, id);
      if (plansWebView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new SkuSwapWebviewBinding((FrameLayout) rootView, plansWebView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
