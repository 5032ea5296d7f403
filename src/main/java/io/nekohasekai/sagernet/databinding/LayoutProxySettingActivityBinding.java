/*
 * Binds the layout_proxy_setting_activity screen, whose ConstraintLayout root holds two clickable
 * rows, a text view for the line, a save button and a toolbar. Both inflate overloads inflate that
 * layout and hand the root to bind. bind looks up five children in a fixed order and builds the
 * binding only when all are present. Otherwise it throws with the name of the first id it could
 * not find.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import io.nekohasekai.sagernet.R;

public final class LayoutProxySettingActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contactBtn;

  @NonNull
  public final LinearLayout lineBtn;

  @NonNull
  public final TextView lineTextView;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final MaterialToolbar toolbar;

  private LayoutProxySettingActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout contactBtn, @NonNull LinearLayout lineBtn,
      @NonNull TextView lineTextView, @NonNull MaterialButton saveBtn,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.contactBtn = contactBtn;
    this.lineBtn = lineBtn;
    this.lineTextView = lineTextView;
    this.saveBtn = saveBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProxySettingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved against a container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProxySettingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the inflater return the new root; true would return the parent and bind would
    // look in the wrong tree.
    View root = inflater.inflate(R.layout.layout_proxy_setting_activity, parent, false);
    // Callers passing true must also pass a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProxySettingActivityBinding bind(@NonNull View rootView) {
    // Look up each required view; on the first missing one, leave the block with its id.
    int id;
    // Lookups run contact_btn, line_btn, line_textView, save_btn, toolbar; if line_btn and toolbar
    // are both missing, the message names line_btn.
    missingId: {
      id = R.id.contact_btn;
      LinearLayout contactBtn = ViewBindings.findChildViewById(rootView, id);
      if (contactBtn == null) {
        break missingId;
      }

      id = R.id.line_btn;
      LinearLayout lineBtn = ViewBindings.findChildViewById(rootView, id);
      if (lineBtn == null) {
        break missingId;
      }

      // The mixed-case resource id line_textView maps to the camel-case field lineTextView.
      id = R.id.line_textView;
      TextView lineTextView = ViewBindings.findChildViewById(rootView, id);
      if (lineTextView == null) {
        break missingId;
      }

      id = R.id.save_btn;
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another type throws ClassCastException even when all
      // five children exist.
      return new LayoutProxySettingActivityBinding((ConstraintLayout) rootView, contactBtn, lineBtn,
          lineTextView, saveBtn, toolbar);
    }
    // id still holds the lookup that returned null, because each step assigns id before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
