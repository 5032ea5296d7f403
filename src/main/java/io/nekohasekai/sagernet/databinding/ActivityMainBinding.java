/*
 * Binds the views of the activity_main layout to typed fields so callers reach them without
 * repeated lookups. A caller either inflates the layout through one of the two inflate overloads,
 * which both end in bind, or passes an already inflated root straight to bind. bind looks up the
 * eleven IDed children one after another and builds the binding only when all of them are present.
 * The first missing one aborts with a NullPointerException naming its resource. The instance holds
 * only final references, so it reflects the view tree as it was found at bind time.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import io.nekohasekai.sagernet.R;

/**
 * A view binding for a layout.
 *
 * <p>It contains references to the root view and all views with an ID.
 *
 * <p>The layout is {@code layout/activity_main.xml}.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind casts it to FrameLayout, so a layout whose root is another
   * type fails with ClassCastException there.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout loadingView;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final FrameLayout redbagBgView;

  @NonNull
  public final ImageView redbagRainView;

  @NonNull
  public final ImageView redbagView;

  @NonNull
  public final MaterialButton tab1;

  @NonNull
  public final MaterialButton tab2;

  @NonNull
  public final MaterialButton tab4;

  @NonNull
  public final MaterialButtonToggleGroup toggleGroup;

  @NonNull
  public final WebView webview;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
          @NonNull FrameLayout container,
          @NonNull LinearLayout loadingView,
          @NonNull TextView progressTextView,
          @NonNull FrameLayout redbagBgView,
          @NonNull ImageView redbagRainView,
          @NonNull ImageView redbagView,
          @NonNull MaterialButton tab1,
          @NonNull MaterialButton tab2,
          @NonNull MaterialButton tab4,
          @NonNull MaterialButtonToggleGroup toggleGroup,
          @NonNull WebView webview) {
    this.rootView = rootView;
    this.container = container;
    this.loadingView = loadingView;
    this.progressTextView = progressTextView;
    this.redbagBgView = redbagBgView;
    this.redbagRainView = redbagRainView;
    this.redbagView = redbagView;
    this.tab1 = tab1;
    this.tab2 = tab2;
    this.tab4 = tab4;
    this.toggleGroup = toggleGroup;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params suited to
    // that parent, while attaching is left to the step below; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Labeled block used as an early exit: any failed lookup breaks out to the error path with id
    // still holding the ID that failed. Lookups run in the order written, so if both container and
    // webview lack views, only container is reported.
    missingId: {
      id = R.id.container;
      // findChildViewById searches below rootView rather than matching rootView itself, and
      // returns null when nothing carries this ID.
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LinearLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.progress_text_view;
      TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      id = R.id.redbag_bg_view;
      FrameLayout redbagBgView = ViewBindings.findChildViewById(rootView, id);
      if (redbagBgView == null) {
        break missingId;
      }

      id = R.id.redbag_rain_view;
      ImageView redbagRainView = ViewBindings.findChildViewById(rootView, id);
      if (redbagRainView == null) {
        break missingId;
      }

      id = R.id.redbag_view;
      ImageView redbagView = ViewBindings.findChildViewById(rootView, id);
      if (redbagView == null) {
        break missingId;
      }

      id = R.id.tab1;
      MaterialButton tab1 = ViewBindings.findChildViewById(rootView, id);
      if (tab1 == null) {
        break missingId;
      }

      id = R.id.tab2;
      MaterialButton tab2 = ViewBindings.findChildViewById(rootView, id);
      if (tab2 == null) {
        break missingId;
      }

      id = R.id.tab4;
      MaterialButton tab4 = ViewBindings.findChildViewById(rootView, id);
      if (tab4 == null) {
        break missingId;
      }

      id = R.id.toggle_group;
      MaterialButtonToggleGroup toggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new ActivityMainBinding((FrameLayout) rootView, container, loadingView, progressTextView,
          redbagBgView, redbagRainView, redbagView, tab1, tab2, tab4, toggleGroup, webview);
    }
    // Turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
