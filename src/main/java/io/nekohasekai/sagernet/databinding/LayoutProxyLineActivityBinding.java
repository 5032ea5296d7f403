/*
 * Binds the screen laid out in layout_proxy_line_activity: a ConstraintLayout root holding a
 * buy_line_btn row, a free_recycler_view list and a toolbar. Both inflate overloads inflate that
 * layout and pass the root to bind. bind looks each child up once and stores it in a final field.
 * If any child is missing no binding is returned, and the resulting exception names the first
 * absent id.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import io.nekohasekai.sagernet.R;

public final class LayoutProxyLineActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buyLineBtn;

  @NonNull
  public final RecyclerView freeRecyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  private LayoutProxyLineActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buyLineBtn, @NonNull RecyclerView freeRecyclerView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buyLineBtn = buyLineBtn;
    this.freeRecyclerView = freeRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProxyLineActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a screen's content view: no parent, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProxyLineActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from returning the parent, so bind always searches the newly
    // inflated tree.
    View root = inflater.inflate(R.layout.layout_proxy_line_activity, parent, false);
    // A true flag needs a non-null parent; the view is added to it only after inflation succeeds.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProxyLineActivityBinding bind(@NonNull View rootView) {
    // Look up each required view; on the first missing one, leave the block with its id.
    int id;
    // Children are checked in the order buy_line_btn, free_recycler_view, toolbar; with the list
    // and toolbar both missing, the message names free_recycler_view.
    missingId: {
      id = R.id.buy_line_btn;
      LinearLayout buyLineBtn = ViewBindings.findChildViewById(rootView, id);
      if (buyLineBtn == null) {
        break missingId;
      }

      id = R.id.free_recycler_view;
      RecyclerView freeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (freeRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException after all three children were found.
      return new LayoutProxyLineActivityBinding((ConstraintLayout) rootView, buyLineBtn,
          freeRecyclerView, toolbar);
    }
    // Turns the numeric id into its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
