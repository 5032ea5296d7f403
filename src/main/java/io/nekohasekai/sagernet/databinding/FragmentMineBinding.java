/*
 * Holds typed references to the views of the fragment_mine layout: a ConstraintLayout root, eight
 * LinearLayout rows, and three TextViews for the user's name, email and balance. Callers either
 * inflate the layout through one of the two inflate overloads, both of which end in bind, or call
 * bind on a view they already inflated. bind finds every required child by ID before the private
 * constructor runs, so a built instance never holds a null field. The object keeps only these
 * final references, and getRoot returns the root for the caller to put on screen.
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

import io.nekohasekai.sagernet.R;

/**
 * Binding class for layout {@code res/layout/fragment_mine.xml}.
 */
public final class FragmentMineBinding implements ViewBinding {

  /**
   * Kept private and reached only through getRoot. Its ConstraintLayout type matches the cast that
   * bind applies to the root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout agreementBtn;

  @NonNull
  public final LinearLayout couponBtn;

  @NonNull
  public final LinearLayout headerBtn;

  @NonNull
  public final LinearLayout inviteBtn;

  @NonNull
  public final LinearLayout logoutBtn;

  @NonNull
  public final LinearLayout rechargeBtn;

  @NonNull
  public final LinearLayout serviceBtn;

  @NonNull
  public final TextView userBalance;

  @NonNull
  public final TextView userEmail;

  @NonNull
  public final TextView userName;

  @NonNull
  public final LinearLayout versionBtn;

  /**
   * Only bind calls this, and only after every lookup succeeded, so each argument is non-null and
   * each final field is set exactly once.
   */
  private FragmentMineBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout agreementBtn, @NonNull LinearLayout couponBtn,
      @NonNull LinearLayout headerBtn, @NonNull LinearLayout inviteBtn,
      @NonNull LinearLayout logoutBtn, @NonNull LinearLayout rechargeBtn,
      @NonNull LinearLayout serviceBtn, @NonNull TextView userBalance, @NonNull TextView userEmail,
      @NonNull TextView userName, @NonNull LinearLayout versionBtn) {
    this.rootView = rootView;
    this.agreementBtn = agreementBtn;
    this.couponBtn = couponBtn;
    this.headerBtn = headerBtn;
    this.inviteBtn = inviteBtn;
    this.logoutBtn = logoutBtn;
    this.rechargeBtn = rechargeBtn;
    this.serviceBtn = serviceBtn;
    this.userBalance = userBalance;
    this.userEmail = userEmail;
    this.userName = userName;
    this.versionBtn = versionBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout parameters are not resolved against any container,
    // and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so it returns the layout's own root rather than the
    // parent; the parent, if given, still supplies layout parameters. Attaching is done by hand
    // below, so parent must be non-null whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when the labelled block is left by break it still holds the
    // ID of the first view not found. Lookups run in field order, so a layout missing both
    // coupon_btn and user_name reports coupon_btn.
    int id;
    missingId: {
      id = R.id.agreement_btn;
      LinearLayout agreementBtn = ViewBindings.findChildViewById(rootView, id);
      if (agreementBtn == null) {
        break missingId;
      }

      id = R.id.coupon_btn;
      LinearLayout couponBtn = ViewBindings.findChildViewById(rootView, id);
      if (couponBtn == null) {
        break missingId;
      }

      id = R.id.header_btn;
      LinearLayout headerBtn = ViewBindings.findChildViewById(rootView, id);
      if (headerBtn == null) {
        break missingId;
      }

      id = R.id.invite_btn;
      LinearLayout inviteBtn = ViewBindings.findChildViewById(rootView, id);
      if (inviteBtn == null) {
        break missingId;
      }

      id = R.id.logout_btn;
      LinearLayout logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.recharge_btn;
      LinearLayout rechargeBtn = ViewBindings.findChildViewById(rootView, id);
      if (rechargeBtn == null) {
        break missingId;
      }

      id = R.id.service_btn;
      LinearLayout serviceBtn = ViewBindings.findChildViewById(rootView, id);
      if (serviceBtn == null) {
        break missingId;
      }

      id = R.id.user_balance;
      TextView userBalance = ViewBindings.findChildViewById(rootView, id);
      if (userBalance == null) {
        break missingId;
      }

      id = R.id.user_email;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.version_btn;
      LinearLayout versionBtn = ViewBindings.findChildViewById(rootView, id);
      if (versionBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout, for example when bind is
      // handed the root of a different layout.
      return new FragmentMineBinding((ConstraintLayout) rootView, agreementBtn, couponBtn,
          headerBtn, inviteBtn, logoutBtn, rechargeBtn, serviceBtn, userBalance, userEmail, userName,
          versionBtn);
    }
    // Reached only through break. getResourceName turns the numeric ID into the form
    // package:id/entry, so a missing version_btn gives "Missing required view with ID:
    // <package>:id/version_btn". The local variable shares the label's name without conflict,
    // because labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
