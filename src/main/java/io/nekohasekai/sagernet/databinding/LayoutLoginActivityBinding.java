/*
 * Binds layout_login_activity, a ConstraintLayout holding two text fields, a MaterialButton and a
 * TextView, to final fields. inflate builds the tree and hands the root to bind, which looks up
 * account_tf, login_btn, password_tf and regiester_btn in that order. A holder is returned only
 * when all four are present. Otherwise the first absent ID is turned into its resource name and
 * thrown in a NullPointerException.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.nekohasekai.sagernet.R;

public final class LayoutLoginActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText accountTf;

  @NonNull
  public final MaterialButton loginBtn;

  @NonNull
  public final EditText passwordTf;

  /**
   * Held as a TextView, so the regiester_btn view in the layout may be any TextView subclass.
   */
  @NonNull
  public final TextView regiesterBtn;

  private LayoutLoginActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText accountTf, @NonNull MaterialButton loginBtn, @NonNull EditText passwordTf,
      @NonNull TextView regiesterBtn) {
    this.rootView = rootView;
    this.accountTf = accountTf;
    this.loginBtn = loginBtn;
    this.passwordTf = passwordTf;
    this.regiesterBtn = regiesterBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the ConstraintLayout root. A requested attach
    // uses addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginActivityBinding bind(@NonNull View rootView) {
    int id;
    // For example, with password_tf missing, account_tf and login_btn are found and id becomes
    // R.id.password_tf. The lookup returns null, and the break skips regiester_btn and the return.
    missingId: {
      id = R.id.account_tf;
      EditText accountTf = ViewBindings.findChildViewById(rootView, id);
      if (accountTf == null) {
        break missingId;
      }

      id = R.id.login_btn;
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.password_tf;
      EditText passwordTf = ViewBindings.findChildViewById(rootView, id);
      if (passwordTf == null) {
        break missingId;
      }

      id = R.id.regiester_btn;
      TextView regiesterBtn = ViewBindings.findChildViewById(rootView, id);
      if (regiesterBtn == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout.
      return new LayoutLoginActivityBinding((ConstraintLayout) rootView, accountTf, loginBtn,
          passwordTf, regiesterBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
