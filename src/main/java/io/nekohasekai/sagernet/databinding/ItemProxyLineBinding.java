/*
 * Binds item_proxy_line, a LinearLayout root holding two TextViews and a nested LinearLayout, to
 * final fields. Both inflate overloads lead into bind, which finds all three children before
 * building the object. Callers holding an instance can therefore use itemDate, itemMsg and
 * renewBtn without null checks.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.nekohasekai.sagernet.R;

/**
 * Binding class for layout {@code res/layout/item_proxy_line.xml}.
 */
public final class ItemProxyLineBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemDate;

  @NonNull
  public final TextView itemMsg;

  @NonNull
  public final LinearLayout renewBtn;

  /**
   * Only bind calls this, passing views it has already checked for null.
   */
  private ItemProxyLineBinding(@NonNull LinearLayout rootView, @NonNull TextView itemDate,
      @NonNull TextView itemMsg, @NonNull LinearLayout renewBtn) {
    this.rootView = rootView;
    this.itemDate = itemDate;
    this.itemMsg = itemMsg;
    this.renewBtn = renewBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProxyLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProxyLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so it returns the item's own root. The optional addView
    // below needs a non-null parent.
    View root = inflater.inflate(R.layout.item_proxy_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProxyLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order item_date, item_msg, renew_btn, and id follows the current one.
      // If the first two exist but renew_btn does not, the exception names renew_btn.
      id = R.id.item_date;
      TextView itemDate = ViewBindings.findChildViewById(rootView, id);
      if (itemDate == null) {
        break missingId;
      }

      id = R.id.item_msg;
      TextView itemMsg = ViewBindings.findChildViewById(rootView, id);
      if (itemMsg == null) {
        break missingId;
      }

      id = R.id.renew_btn;
      LinearLayout renewBtn = ViewBindings.findChildViewById(rootView, id);
      if (renewBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemProxyLineBinding((LinearLayout) rootView, itemDate, itemMsg, renewBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
