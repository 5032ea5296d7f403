/*
 * Binds the fragment_redbag layout, whose root is a RelativeLayout, to eight typed fields: three
 * LinearLayouts, two TextViews, a MaterialButton, an ImageView and a MaterialToolbar. Both inflate
 * overloads end in bind, which looks each view up by ID and only then calls the private
 * constructor, so every field of a returned instance is set. A view missing from the layout
 * instead raises a NullPointerException that names its ID.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import io.nekohasekai.sagernet.R;

/**
 * Binding class for layout {@code res/layout/fragment_redbag.xml}.
 */
public final class FragmentRedbagBinding implements ViewBinding {

  /**
   * Returned by getRoot as a RelativeLayout, the type bind casts the root to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout getHistoryBtn;

  @NonNull
  public final MaterialButton payBtn;

  @NonNull
  public final TextView receiveTotalView;

  @NonNull
  public final LinearLayout redbagBgView;

  @NonNull
  public final ImageView redbagRainView;

  @NonNull
  public final LinearLayout sendHistoryBtn;

  @NonNull
  public final TextView sendTotalView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Reachable only from bind, after each view has passed its null check.
   */
  private FragmentRedbagBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout getHistoryBtn, @NonNull MaterialButton payBtn,
      @NonNull TextView receiveTotalView, @NonNull LinearLayout redbagBgView,
      @NonNull ImageView redbagRainView, @NonNull LinearLayout sendHistoryBtn,
      @NonNull TextView sendTotalView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.getHistoryBtn = getHistoryBtn;
    this.payBtn = payBtn;
    this.receiveTotalView = receiveTotalView;
    this.redbagBgView = redbagBgView;
    this.redbagRainView = redbagRainView;
    this.sendHistoryBtn = sendHistoryBtn;
    this.sendTotalView = sendTotalView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRedbagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRedbagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself, which is the view bind
    // expects. If attachToParent is true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_redbag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRedbagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // IDs here mix two styles: getHistoryBtn and sendHistoryBtn are camelCase, while the others
      // use underscores. Each R.id constant must match the XML exactly; renaming an ID in the
      // layout breaks compilation here.
      id = R.id.getHistoryBtn;
      LinearLayout getHistoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (getHistoryBtn == null) {
        break missingId;
      }

      id = R.id.pay_btn;
      // The lookup's result is cast to the declared type on assignment. A pay_btn that is not a
      // MaterialButton therefore fails with ClassCastException, not with the missing-view error
      // below.
      MaterialButton payBtn = ViewBindings.findChildViewById(rootView, id);
      if (payBtn == null) {
        break missingId;
      }

      id = R.id.receive_total_view;
      TextView receiveTotalView = ViewBindings.findChildViewById(rootView, id);
      if (receiveTotalView == null) {
        break missingId;
      }

      id = R.id.redbag_bg_view;
      LinearLayout redbagBgView = ViewBindings.findChildViewById(rootView, id);
      if (redbagBgView == null) {
        break missingId;
      }

      id = R.id.redbag_rain_view;
      ImageView redbagRainView = ViewBindings.findChildViewById(rootView, id);
      if (redbagRainView == null) {
        break missingId;
      }

      id = R.id.sendHistoryBtn;
      LinearLayout sendHistoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendHistoryBtn == null) {
        break missingId;
      }

      id = R.id.send_total_view;
      TextView sendTotalView = ViewBindings.findChildViewById(rootView, id);
      if (sendTotalView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Runs only when all eight lookups succeeded. The cast fails if the root is not a
      // RelativeLayout.
      return new FragmentRedbagBinding((RelativeLayout) rootView, getHistoryBtn, payBtn,
          receiveTotalView, redbagBgView, redbagRainView, sendHistoryBtn, sendTotalView, toolbar);
    }
    // id still holds the constant whose lookup returned null. For example, a layout without a
    // toolbar yields a message ending in :id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
