/*
 * Binds the layout_proxy_line view tree, which exposes no child views, only its ConstraintLayout
 * root. The inflate overloads create that tree and bind wraps it after a null check and a cast.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.nekohasekai.sagernet.R;

public final class LayoutProxyLineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private LayoutProxyLineBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProxyLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProxyLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_proxy_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Nothing is looked up, so this never fails for a missing child, only for a null or wrongly
    // typed root.
    return bind(root);
  }

  @NonNull
  public static LayoutProxyLineBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime, so a null root is rejected here with an
    // exception naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any ConstraintLayout root binds; a root of another type throws ClassCastException.
    return new LayoutProxyLineBinding((ConstraintLayout) rootView);
  }
}
