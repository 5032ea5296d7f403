/*
 * Binds layout_app_list, whose root is a CoordinatorLayout, to eight typed fields: a Button, three
 * LinearLayouts, a FastScrollRecyclerView, a TextInputEditText, a Chip and a MaterialToolbar.
 * inflate creates the view tree and passes its root to bind, which looks up each view by ID in
 * field order. bind calls the private constructor only when all lookups succeeded, and otherwise
 * throws a NullPointerException naming the first ID not found.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.nekohasekai.sagernet.R;

/**
 * Binding class for layout {@code res/layout/layout_app_list.xml}.
 */
public final class LayoutAppListBinding implements ViewBinding {

  /**
   * Exposed through getRoot with the CoordinatorLayout type that bind casts to.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button actionLearnMore;

  @NonNull
  public final LinearLayout hintNekoPlugin;

  @NonNull
  public final FastScrollRecyclerView list;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final TextInputEditText search;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final Chip showSystemApps;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private and called only from bind, so every argument has passed a null check and each final
   * field is non-null.
   */
  private LayoutAppListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button actionLearnMore, @NonNull LinearLayout hintNekoPlugin,
      @NonNull FastScrollRecyclerView list, @NonNull LinearLayout loading,
      @NonNull TextInputEditText search, @NonNull LinearLayout searchLayout,
      @NonNull Chip showSystemApps, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.actionLearnMore = actionLearnMore;
    this.hintNekoPlugin = hintNekoPlugin;
    this.list = list;
    this.loading = loading;
    this.search = search;
    this.searchLayout = searchLayout;
    this.showSystemApps = showSystemApps;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAppListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAppListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given false so that it returns the layout root and not the parent. When
    // attachToParent is true, the addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_app_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAppListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it on the failing view. With the order
      // action_learn_more, hint_neko_plugin, list, loading, search, search_layout,
      // show_system_apps, toolbar, a layout missing both search and toolbar reports search.
      id = R.id.action_learn_more;
      Button actionLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (actionLearnMore == null) {
        break missingId;
      }

      id = R.id.hint_neko_plugin;
      LinearLayout hintNekoPlugin = ViewBindings.findChildViewById(rootView, id);
      if (hintNekoPlugin == null) {
        break missingId;
      }

      id = R.id.list;
      // The generic lookup casts on assignment, so a list view that is not a
      // FastScrollRecyclerView raises ClassCastException instead of the missing-view error.
      FastScrollRecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.search;
      TextInputEditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_layout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.show_system_apps;
      // Like the other fields, this must resolve to the declared type, here Chip, or the
      // assignment throws.
      Chip showSystemApps = ViewBindings.findChildViewById(rootView, id);
      if (showSystemApps == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eight views were found. The cast fails if the root is not a
      // CoordinatorLayout.
      return new LayoutAppListBinding((CoordinatorLayout) rootView, actionLearnMore, hintNekoPlugin,
          list, loading, search, searchLayout, showSystemApps, toolbar);
    }
    // getResourceName renders the failing ID as package:id/entry, so a missing loading view yields
    // a message ending in :id/loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
