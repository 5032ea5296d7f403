/*
 * Holds the views of R.layout.layout_speed_mode_activity: a ConstraintLayout root, a toolbar and
 * three LinearLayouts with IDs game_btn, movie_btn and world_btn. The inflate overloads build the
 * tree and delegate to bind, which must find all four children before the private constructor
 * runs. Otherwise it throws a NullPointerException carrying the missing view's resource name.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import io.nekohasekai.sagernet.R;

public final class LayoutSpeedModeActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout gameBtn;

  @NonNull
  public final LinearLayout movieBtn;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout worldBtn;

  /**
   * Reachable only through bind, so every field is a view found in the same root.
   */
  private LayoutSpeedModeActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout gameBtn, @NonNull LinearLayout movieBtn,
      @NonNull MaterialToolbar toolbar, @NonNull LinearLayout worldBtn) {
    this.rootView = rootView;
    this.gameBtn = gameBtn;
    this.movieBtn = movieBtn;
    this.toolbar = toolbar;
    this.worldBtn = worldBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpeedModeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree; the caller is responsible for placing getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpeedModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_speed_mode_activity, parent, false);
    // attachToParent true needs a non-null parent, because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpeedModeActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null with id naming that view. For example, if only world_btn is
    // absent, the three earlier lookups succeed and the message names world_btn.
    missingId: {
      id = R.id.game_btn;
      LinearLayout gameBtn = ViewBindings.findChildViewById(rootView, id);
      if (gameBtn == null) {
        break missingId;
      }

      id = R.id.movie_btn;
      LinearLayout movieBtn = ViewBindings.findChildViewById(rootView, id);
      if (movieBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.world_btn;
      LinearLayout worldBtn = ViewBindings.findChildViewById(rootView, id);
      if (worldBtn == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root element, or a ClassCastException results.
      return new LayoutSpeedModeActivityBinding((ConstraintLayout) rootView, gameBtn, movieBtn,
          toolbar, worldBtn);
    }
    // Only a break reaches here; the resource name makes the failure message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
