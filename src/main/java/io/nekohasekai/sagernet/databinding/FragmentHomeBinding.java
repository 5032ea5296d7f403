/*
 * Binds the views of the fragment_home layout to typed fields. Either inflate overload inflates
 * the layout and ends in bind, and bind can also take a root inflated elsewhere. bind resolves
 * each of the eleven IDed children in turn and returns a binding only when all of them exist.
 * Otherwise it throws a NullPointerException with the resource name of the first missing ID. The
 * root must be a RelativeLayout or the cast in bind throws.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.nekohasekai.sagernet.R;

/**
 * A view binding for a layout.
 *
 * <p>It contains references to the root view and all views with an ID.
 *
 * <p>The layout is {@code layout/fragment_home.xml}.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton connectBtn;

  @NonNull
  public final LinearLayout detectionBtn;

  @NonNull
  public final LinearLayout lineBtn;

  @NonNull
  public final TextView lineTextView;

  /**
   * Bound from the ID newIp_textView. Its sibling newIpTextView1 comes from the distinct ID
   * new_ip_textView, so the two are different views despite the near-identical names.
   */
  @NonNull
  public final TextView newIpTextView;

  @NonNull
  public final TextView newIpTextView1;

  @NonNull
  public final TextView pingTextView;

  @NonNull
  public final TextView statusTextView;

  /**
   * Typed as LinearLayout, as bind finds it under tips_textView, so it offers no text methods
   * despite its name.
   */
  @NonNull
  public final LinearLayout tipsTextView;

  @NonNull
  public final LinearLayout usableTimeBtn;

  @NonNull
  public final TextView usableTimeTextView;

  private FragmentHomeBinding(@NonNull RelativeLayout rootView,
          @NonNull MaterialButton connectBtn,
          @NonNull LinearLayout detectionBtn,
          @NonNull LinearLayout lineBtn,
          @NonNull TextView lineTextView,
          @NonNull TextView newIpTextView,
          @NonNull TextView newIpTextView1,
          @NonNull TextView pingTextView,
          @NonNull TextView statusTextView,
          @NonNull LinearLayout tipsTextView,
          @NonNull LinearLayout usableTimeBtn,
          @NonNull TextView usableTimeTextView) {
    this.rootView = rootView;
    this.connectBtn = connectBtn;
    this.detectionBtn = detectionBtn;
    this.lineBtn = lineBtn;
    this.lineTextView = lineTextView;
    this.newIpTextView = newIpTextView;
    this.newIpTextView1 = newIpTextView1;
    this.pingTextView = pingTextView;
    this.statusTextView = statusTextView;
    this.tipsTextView = tipsTextView;
    this.usableTimeBtn = usableTimeBtn;
    this.usableTimeTextView = usableTimeTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: it gets no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that the optional addView below does the attaching. The
    // parent is still passed so the inflater can build layout params for it. With attachToParent
    // true the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Labeled block used as an early exit: each null lookup breaks to the error path with id
    // naming the failure. Lookups go in the order written, so only the first missing view is
    // reported.
    missingId: {
      id = R.id.connect_btn;
      // findChildViewById looks beneath rootView and yields null when no view carries the ID.
      MaterialButton connectBtn = ViewBindings.findChildViewById(rootView, id);
      if (connectBtn == null) {
        break missingId;
      }

      id = R.id.detection_btn;
      LinearLayout detectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (detectionBtn == null) {
        break missingId;
      }

      id = R.id.line_btn;
      LinearLayout lineBtn = ViewBindings.findChildViewById(rootView, id);
      if (lineBtn == null) {
        break missingId;
      }

      id = R.id.line_textView;
      TextView lineTextView = ViewBindings.findChildViewById(rootView, id);
      if (lineTextView == null) {
        break missingId;
      }

      id = R.id.newIp_textView;
      TextView newIpTextView = ViewBindings.findChildViewById(rootView, id);
      if (newIpTextView == null) {
        break missingId;
      }

      // This is a separate ID from newIp_textView above, and both must exist in the layout for
      // bind to succeed.
      id = R.id.new_ip_textView;
      TextView newIpTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (newIpTextView1 == null) {
        break missingId;
      }

      id = R.id.ping_textView;
      TextView pingTextView = ViewBindings.findChildViewById(rootView, id);
      if (pingTextView == null) {
        break missingId;
      }

      id = R.id.status_textView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.tips_textView;
      LinearLayout tipsTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipsTextView == null) {
        break missingId;
      }

      id = R.id.usable_time_btn;
      LinearLayout usableTimeBtn = ViewBindings.findChildViewById(rootView, id);
      if (usableTimeBtn == null) {
        break missingId;
      }

      id = R.id.usable_time_textView;
      TextView usableTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (usableTimeTextView == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new FragmentHomeBinding((RelativeLayout) rootView, connectBtn, detectionBtn, lineBtn,
          lineTextView, newIpTextView, newIpTextView1, pingTextView, statusTextView, tipsTextView,
          usableTimeBtn, usableTimeTextView);
    }
    // Resolves the numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
