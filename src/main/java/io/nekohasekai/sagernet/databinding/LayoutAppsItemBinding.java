/*
 * Wraps one inflated layout_apps_item card. inflate builds the tree, and bind finds the button,
 * two text views, the switch and the icon by ID, then stores them with the MaterialCardView root.
 * Unlike the other fields, content is not looked up: it is the root view itself, so content and
 * getRoot refer to the same object. A missing child view makes bind throw with that ID's resource
 * name.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import io.nekohasekai.sagernet.R;

public final class LayoutAppsItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton button;

  /**
   * Same object as rootView. bind assigns it by casting the root, not by searching the children.
   */
  @NonNull
  public final MaterialCardView content;

  @NonNull
  public final TextView desc;

  @NonNull
  public final SwitchCompat itemcheck;

  @NonNull
  public final ImageView itemicon;

  @NonNull
  public final TextView title;

  private LayoutAppsItemBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton button,
      @NonNull MaterialCardView content, @NonNull TextView desc, @NonNull SwitchCompat itemcheck,
      @NonNull ImageView itemicon, @NonNull TextView title) {
    this.rootView = rootView;
    this.button = button;
    this.content = content;
    this.desc = desc;
    this.itemcheck = itemcheck;
    this.itemicon = itemicon;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAppsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAppsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the card itself. Passing attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_apps_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAppsItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first. A break jumps past the return with id naming the
    // first absent view, checked in the order button, desc, itemcheck, itemicon, title.
    missingId: {
      id = R.id.button;
      ImageButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root needs no search, so id is not changed here. A root of another type throws
      // ClassCastException at this cast, before desc is looked up.
      MaterialCardView content = (MaterialCardView) rootView;

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.itemcheck;
      SwitchCompat itemcheck = ViewBindings.findChildViewById(rootView, id);
      if (itemcheck == null) {
        break missingId;
      }

      id = R.id.itemicon;
      ImageView itemicon = ViewBindings.findChildViewById(rootView, id);
      if (itemicon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutAppsItemBinding((MaterialCardView) rootView, button, content, desc,
          itemcheck, itemicon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
