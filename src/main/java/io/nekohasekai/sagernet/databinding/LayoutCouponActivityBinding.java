/*
 * Binds layout_coupon_activity, a RelativeLayout with a text field, a text view, a button and a
 * toolbar, to final fields. inflate creates the tree, then bind finds coupon_tf, money_textView,
 * submit_btn and toolbar in that order. bind builds the holder only if each of them is present.
 * The first ID that is not found is reported by name in a NullPointerException, so a partly built
 * screen is never returned.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import io.nekohasekai.sagernet.R;

public final class LayoutCouponActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText couponTf;

  @NonNull
  public final TextView moneyTextView;

  @NonNull
  public final MaterialButton submitBtn;

  @NonNull
  public final MaterialToolbar toolbar;

  private LayoutCouponActivityBinding(@NonNull RelativeLayout rootView, @NonNull EditText couponTf,
      @NonNull TextView moneyTextView, @NonNull MaterialButton submitBtn,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.couponTf = couponTf;
    this.moneyTextView = moneyTextView;
    this.submitBtn = submitBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCouponActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds an unattached tree, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCouponActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the RelativeLayout for bind. If
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_coupon_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCouponActivityBinding bind(@NonNull View rootView) {
    int id;
    // For example, if submit_btn is absent, coupon_tf and money_textView are found and id is set
    // to R.id.submit_btn. The search then returns null, and the break skips the toolbar lookup and
    // the return.
    missingId: {
      id = R.id.coupon_tf;
      EditText couponTf = ViewBindings.findChildViewById(rootView, id);
      if (couponTf == null) {
        break missingId;
      }

      id = R.id.money_textView;
      TextView moneyTextView = ViewBindings.findChildViewById(rootView, id);
      if (moneyTextView == null) {
        break missingId;
      }

      id = R.id.submit_btn;
      MaterialButton submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new LayoutCouponActivityBinding((RelativeLayout) rootView, couponTf, moneyTextView,
          submitBtn, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
