/*
 * Ties the layout_apps layout to typed fields. inflate builds the view tree and hands its root to
 * bind. bind looks up nine child views by ID and stores them, with the CoordinatorLayout root, in
 * one holder whose fields are all final. Callers reach the toolbar, search box, chips, chip group,
 * loading panel and list through those fields, and getRoot gives the top view to show. bind stops
 * at the first ID it cannot find and throws, so a partly filled holder is never returned.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.nekohasekai.sagernet.R;

/**
 * Holds the result of one lookup. Every field is set once in the private constructor, so each
 * newly inflated tree needs its own holder.
 */
public final class LayoutAppsBinding implements ViewBinding {
  /**
   * The view that bind received, cast to CoordinatorLayout; getRoot returns this same object.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Chip appProxyModeBypass;

  @NonNull
  public final Chip appProxyModeOn;

  @NonNull
  public final Chip autoSelectProxyApps;

  @NonNull
  public final ChipGroup bypassGroup;

  @NonNull
  public final FastScrollRecyclerView list;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final TextInputEditText search;

  @NonNull
  public final Chip showSystemApps;

  @NonNull
  public final MaterialToolbar toolbar;

  private LayoutAppsBinding(@NonNull CoordinatorLayout rootView, @NonNull Chip appProxyModeBypass,
      @NonNull Chip appProxyModeOn, @NonNull Chip autoSelectProxyApps,
      @NonNull ChipGroup bypassGroup, @NonNull FastScrollRecyclerView list,
      @NonNull LinearLayout loading, @NonNull TextInputEditText search,
      @NonNull Chip showSystemApps, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appProxyModeBypass = appProxyModeBypass;
    this.appProxyModeOn = appProxyModeOn;
    this.autoSelectProxyApps = autoSelectProxyApps;
    this.bypassGroup = bypassGroup;
    this.list = list;
    this.loading = loading;
    this.search = search;
    this.showSystemApps = showSystemApps;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAppsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the tree gets no layout params from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and then adds the view itself, so bind sees the
    // layout's own root rather than the parent. When attachToParent is true, parent must not be
    // null or addView fails.
    View root = inflater.inflate(R.layout.layout_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAppsBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each lookup sets id before searching, so a break leaves id holding the ID
    // that was not found, and the code after the block turns it into a message. Lookups run in a
    // fixed order, so when several views are missing only the first is reported;
    // appProxyModeBypass, for example, is reported before list.
    missingId: {
      id = R.id.appProxyModeBypass;
      Chip appProxyModeBypass = ViewBindings.findChildViewById(rootView, id);
      if (appProxyModeBypass == null) {
        break missingId;
      }

      id = R.id.appProxyModeOn;
      Chip appProxyModeOn = ViewBindings.findChildViewById(rootView, id);
      if (appProxyModeOn == null) {
        break missingId;
      }

      id = R.id.autoSelectProxyApps;
      Chip autoSelectProxyApps = ViewBindings.findChildViewById(rootView, id);
      if (autoSelectProxyApps == null) {
        break missingId;
      }

      id = R.id.bypassGroup;
      ChipGroup bypassGroup = ViewBindings.findChildViewById(rootView, id);
      if (bypassGroup == null) {
        break missingId;
      }

      id = R.id.list;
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

      id = R.id.show_system_apps;
      Chip showSystemApps = ViewBindings.findChildViewById(rootView, id);
      if (showSystemApps == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if the
      // view passed in is not a CoordinatorLayout.
      return new LayoutAppsBinding((CoordinatorLayout) rootView, appProxyModeBypass,
          appProxyModeOn, autoSelectProxyApps, bypassGroup, list, loading, search,
          showSystemApps, toolbar);
    }
    // For example, if list was absent, id still equals R.id.list here, and the exception message
    // ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
