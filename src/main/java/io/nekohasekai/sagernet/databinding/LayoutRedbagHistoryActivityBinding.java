/*
 * Binds the layout_redbag_history_activity screen: a ConstraintLayout root holding a no_data_view
 * layout, a toolbar and a user_recycler_view list. Both inflate overloads inflate that layout and
 * pass the root to bind. bind looks up the three children in a fixed order and stores them in
 * final fields. If any is missing no binding is returned, and the exception names the first absent
 * id.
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

public final class LayoutRedbagHistoryActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout noDataView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final RecyclerView userRecyclerView;

  private LayoutRedbagHistoryActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout noDataView, @NonNull MaterialToolbar toolbar,
      @NonNull RecyclerView userRecyclerView) {
    this.rootView = rootView;
    this.noDataView = noDataView;
    this.toolbar = toolbar;
    this.userRecyclerView = userRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRedbagHistoryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a screen's content view: no parent, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRedbagHistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the inflater return the new root instead of the parent; attaching is handled
    // below.
    View root = inflater.inflate(R.layout.layout_redbag_history_activity, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRedbagHistoryActivityBinding bind(@NonNull View rootView) {
    // Look up each required view; on the first missing one, leave the block with its id.
    int id;
    // Order is no_data_view, toolbar, user_recycler_view; with the toolbar and the list both
    // missing, the message names toolbar.
    missingId: {
      id = R.id.no_data_view;
      LinearLayout noDataView = ViewBindings.findChildViewById(rootView, id);
      if (noDataView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_recycler_view;
      RecyclerView userRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (userRecyclerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another type throws ClassCastException even when all
      // three children are present.
      return new LayoutRedbagHistoryActivityBinding((ConstraintLayout) rootView, noDataView,
          toolbar, userRecyclerView);
    }
    // id is left at the lookup that returned null, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
