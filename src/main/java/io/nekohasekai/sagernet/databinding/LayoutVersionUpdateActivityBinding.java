/*
 * Binds R.layout.layout_version_update_activity: a ConstraintLayout root with a loading container,
 * two text views, a toolbar and an update button. Callers either inflate, which creates the tree
 * and passes it to bind, or call bind on an existing tree. In both cases all five IDs must
 * resolve, or a NullPointerException names the first missing one. The views are exposed as public
 * final fields fixed at construction.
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

public final class LayoutVersionUpdateActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout loadingView;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton updateBtn;

  @NonNull
  public final TextView updateTextView;

  /**
   * Private; the field values come from bind's lookups and cannot be reassigned later.
   */
  private LayoutVersionUpdateActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout loadingView, @NonNull TextView progressTextView,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialButton updateBtn,
      @NonNull TextView updateTextView) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.progressTextView = progressTextView;
    this.toolbar = toolbar;
    this.updateBtn = updateBtn;
    this.updateTextView = updateTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVersionUpdateActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving placement of getRoot() to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVersionUpdateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater never adds the root itself; parent only shapes its
    // layout parameters, and a non-null parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_version_update_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVersionUpdateActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is loading_view, progress_text_view, toolbar, update_btn, update_textView.
    // Breaking out leaves id at the first view not found, and later lookups are skipped.
    missingId: {
      id = R.id.loading_view;
      LinearLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.progress_text_view;
      TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.update_btn;
      MaterialButton updateBtn = ViewBindings.findChildViewById(rootView, id);
      if (updateBtn == null) {
        break missingId;
      }

      // This resource name mixes an underscore with camel case; the layout's ID must match it
      // exactly, or binding fails here.
      id = R.id.update_textView;
      TextView updateTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; another type throws
      // ClassCastException.
      return new LayoutVersionUpdateActivityBinding((ConstraintLayout) rootView, loadingView,
          progressTextView, toolbar, updateBtn, updateTextView);
    }
    // Reached only via break; converts the ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
