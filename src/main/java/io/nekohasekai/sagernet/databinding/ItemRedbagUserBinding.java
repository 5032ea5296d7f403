/*
 * Binds item_redbag_user, a LinearLayout root holding an ImageView and four TextViews, to five
 * final fields. inflate builds the view tree and delegates to bind, which resolves each child by
 * ID in a fixed order and constructs the object only when all were found. Otherwise it throws a
 * NullPointerException naming the first missing ID. The instance keeps only these references and
 * exposes the root through getRoot.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.nekohasekai.sagernet.R;

/**
 * Binding class for layout {@code res/layout/item_redbag_user.xml}.
 */
public final class ItemRedbagUserBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageView flowIcon;

  @NonNull
  public final TextView flowText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView userText;

  /**
   * Called from bind alone, with every view already checked, so each final field holds a non-null
   * view.
   */
  private ItemRedbagUserBinding(@NonNull LinearLayout rootView, @NonNull TextView dateText,
      @NonNull ImageView flowIcon, @NonNull TextView flowText, @NonNull TextView timeText,
      @NonNull TextView userText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.flowIcon = flowIcon;
    this.flowText = flowText;
    this.timeText = timeText;
    this.userText = userText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRedbagUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRedbagUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the item root because attaching is left to the addView call below, rather than to
    // the inflater. That call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_redbag_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRedbagUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow the order date_text, flow_icon, flow_text, time_text, user_text, and id
      // records the current one. If flow_icon and user_text are both missing, the error names
      // flow_icon.
      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.flow_icon;
      // The result is cast to ImageView on assignment. A flow_icon of another view type fails with
      // ClassCastException, not with the missing-view error.
      ImageView flowIcon = ViewBindings.findChildViewById(rootView, id);
      if (flowIcon == null) {
        break missingId;
      }

      id = R.id.flow_text;
      TextView flowText = ViewBindings.findChildViewById(rootView, id);
      if (flowText == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.user_text;
      TextView userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      // Runs only when all five lookups succeeded. The cast throws if the root is not a
      // LinearLayout.
      return new ItemRedbagUserBinding((LinearLayout) rootView, dateText, flowIcon, flowText,
          timeText, userText);
    }
    // Reached only through break, with id on the failing constant. The message gets the resource
    // name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
