/*
 * Binds item_proxy_meal, a LinearLayout root holding an ImageView, two TextViews and a nested
 * LinearLayout, to four final fields. inflate creates the view tree and passes its root to bind;
 * bind can also take a view inflated by other code. bind finds every child before calling the
 * private constructor, so an instance exists only when all four views were found. The object holds
 * no state beyond these references.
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
 * Binding class for layout {@code res/layout/item_proxy_meal.xml}.
 */
public final class ItemProxyMealBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView itemDistrict;

  @NonNull
  public final TextView itemProvince;

  @NonNull
  public final LinearLayout mealItem;

  /**
   * Private, so bind is the only way to create an instance, and every argument has already passed
   * a null check.
   */
  private ItemProxyMealBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconView,
      @NonNull TextView itemDistrict, @NonNull TextView itemProvince,
      @NonNull LinearLayout mealItem) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.itemDistrict = itemDistrict;
    this.itemProvince = itemProvince;
    this.mealItem = mealItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProxyMealBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProxyMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so that its return value is the item root and not the parent. When
    // attachToParent is true, parent must be non-null for addView to succeed.
    View root = inflater.inflate(R.layout.item_proxy_meal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProxyMealBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before each lookup so that a break leaves it on the failing ID. With the
      // order icon_view, item_district, item_province, meal_item, a layout lacking both
      // item_province and meal_item reports item_province.
      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.item_district;
      TextView itemDistrict = ViewBindings.findChildViewById(rootView, id);
      if (itemDistrict == null) {
        break missingId;
      }

      id = R.id.item_province;
      TextView itemProvince = ViewBindings.findChildViewById(rootView, id);
      if (itemProvince == null) {
        break missingId;
      }

      id = R.id.meal_item;
      LinearLayout mealItem = ViewBindings.findChildViewById(rootView, id);
      if (mealItem == null) {
        break missingId;
      }

      // Reached only after all four lookups returned non-null. The cast fails if the root is not a
      // LinearLayout.
      return new ItemProxyMealBinding((LinearLayout) rootView, iconView, itemDistrict,
          itemProvince, mealItem);
    }
    // getResourceName maps the numeric ID to package:id/entry, so the message names the missing
    // view, for example ending in :id/meal_item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
