/*
 * Binds the layout_redbag_activity screen, a RelativeLayout root with a pay_btn button and a
 * toolbar. Both inflate overloads inflate that layout and pass the root to bind. bind resolves the
 * two children and fails, naming the missing id, if either is absent.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import io.nekohasekai.sagernet.R;

public final class LayoutRedbagActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton payBtn;

  @NonNull
  public final MaterialToolbar toolbar;

  private LayoutRedbagActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton payBtn, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.payBtn = payBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRedbagActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: layout params from the XML root are not resolved and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRedbagActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from returning the parent, so bind receives the new root.
    View root = inflater.inflate(R.layout.layout_redbag_activity, parent, false);
    // With true, the parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRedbagActivityBinding bind(@NonNull View rootView) {
    // Look up each required view; on the first missing one, leave the block with its id.
    int id;
    // pay_btn is checked before toolbar, so if both are missing the message names pay_btn.
    missingId: {
      id = R.id.pay_btn;
      MaterialButton payBtn = ViewBindings.findChildViewById(rootView, id);
      if (payBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other type throws ClassCastException.
      return new LayoutRedbagActivityBinding((RelativeLayout) rootView, payBtn, toolbar);
    }
    // Converts the id that failed into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
