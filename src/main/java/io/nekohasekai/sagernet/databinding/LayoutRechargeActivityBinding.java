/*
 * Binds the layout_recharge_activity screen: a RelativeLayout root with five TextViews whose ids
 * are btn_10, btn_25, btn_50, btn_100 and btn_200, a money text view, a pay button, a tips layout
 * with its text, and a toolbar. Both inflate overloads inflate that layout and pass the root to
 * bind. bind resolves ten children in a fixed order and stores each in a final field. The first
 * missing child aborts the bind with an exception naming its id.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class LayoutRechargeActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btn10;

  @NonNull
  public final TextView btn100;

  @NonNull
  public final TextView btn200;

  @NonNull
  public final TextView btn25;

  @NonNull
  public final TextView btn50;

  @NonNull
  public final TextView moneyTextView;

  @NonNull
  public final MaterialButton payBtn;

  @NonNull
  public final LinearLayout tipsBgView;

  @NonNull
  public final TextView tipsTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  private LayoutRechargeActivityBinding(@NonNull RelativeLayout rootView, @NonNull TextView btn10,
      @NonNull TextView btn100, @NonNull TextView btn200, @NonNull TextView btn25,
      @NonNull TextView btn50, @NonNull TextView moneyTextView,
      @NonNull MaterialButton payBtn, @NonNull LinearLayout tipsBgView,
      @NonNull TextView tipsTextView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btn10 = btn10;
    this.btn100 = btn100;
    this.btn200 = btn200;
    this.btn25 = btn25;
    this.btn50 = btn50;
    this.moneyTextView = moneyTextView;
    this.payBtn = payBtn;
    this.tipsBgView = tipsBgView;
    this.tipsTextView = tipsTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRechargeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves attaching to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRechargeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the new RelativeLayout root, which bind needs; attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.layout_recharge_activity, parent, false);
    // Passing true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRechargeActivityBinding bind(@NonNull View rootView) {
    // Look up each required view; on the first missing one, leave the block with its id.
    int id;
    // Lookups follow name order, not numeric order: btn_10, btn_100, btn_200, btn_25, btn_50, then
    // the rest. So if btn_25 and btn_100 are both missing, the message names btn_100.
    missingId: {
      id = R.id.btn_10;
      TextView btn10 = ViewBindings.findChildViewById(rootView, id);
      if (btn10 == null) {
        break missingId;
      }

      id = R.id.btn_100;
      TextView btn100 = ViewBindings.findChildViewById(rootView, id);
      if (btn100 == null) {
        break missingId;
      }

      id = R.id.btn_200;
      TextView btn200 = ViewBindings.findChildViewById(rootView, id);
      if (btn200 == null) {
        break missingId;
      }

      id = R.id.btn_25;
      TextView btn25 = ViewBindings.findChildViewById(rootView, id);
      if (btn25 == null) {
        break missingId;
      }

      id = R.id.btn_50;
      TextView btn50 = ViewBindings.findChildViewById(rootView, id);
      if (btn50 == null) {
        break missingId;
      }

      id = R.id.money_textView;
      TextView moneyTextView = ViewBindings.findChildViewById(rootView, id);
      if (moneyTextView == null) {
        break missingId;
      }

      id = R.id.pay_btn;
      MaterialButton payBtn = ViewBindings.findChildViewById(rootView, id);
      if (payBtn == null) {
        break missingId;
      }

      // The resource id tips_bgView becomes the field tipsBgView; the layout is kept separately
      // from tips_textView so each can be changed on its own.
      id = R.id.tips_bgView;
      LinearLayout tipsBgView = ViewBindings.findChildViewById(rootView, id);
      if (tipsBgView == null) {
        break missingId;
      }

      id = R.id.tips_textView;
      TextView tipsTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipsTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another root type throws ClassCastException after every
      // child was found.
      return new LayoutRechargeActivityBinding((RelativeLayout) rootView, btn10, btn100, btn200,
          btn25, btn50, moneyTextView, payBtn, tipsBgView, tipsTextView, toolbar);
    }
    // Reached only after a break, so id is the lookup that returned null and the message shows its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
