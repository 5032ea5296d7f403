/*
 * Wraps the root of the fragment_invite layout, which has no IDed views to expose, so the binding
 * carries only the root. The inflate overloads inflate the layout and hand off to bind, which
 * checks for null and casts the root to ConstraintLayout.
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

/**
 * A view binding for a layout.
 *
 * <p>It contains references to the root view and all views with an ID.
 *
 * <p>The layout is {@code layout/fragment_invite.xml}.
 */
public final class FragmentInviteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentInviteBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the conditional addView below is the only attachment; a true flag with
    // a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInviteBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so this explicit test fails with a named message rather
    // than at some later use.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentInviteBinding((ConstraintLayout) rootView);
  }
}
