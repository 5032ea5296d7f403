/*
 * Wraps an inflated R.layout.layout_regiester_activity tree and exposes its RelativeLayout root
 * plus seven required child views as non-null final fields. Both inflate overloads funnel into
 * bind, which looks up every child by ID before calling the private constructor, so any instance
 * holds a complete set of views. If a child is missing, binding stops with a NullPointerException
 * that names the missing resource. If the root is not a RelativeLayout, the cast in bind throws.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import io.nekohasekai.sagernet.R;

public final class LayoutRegiesterActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton codeBtn;

  @NonNull
  public final EditText codeTf;

  @NonNull
  public final EditText emailTf;

  @NonNull
  public final EditText inviteTf;

  @NonNull
  public final EditText passwordTf;

  @NonNull
  public final MaterialButton regiesterBtn;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that bind is the only path that creates an instance, and only after every lookup
   * has succeeded.
   */
  private LayoutRegiesterActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton codeBtn, @NonNull EditText codeTf, @NonNull EditText emailTf,
      @NonNull EditText inviteTf, @NonNull EditText passwordTf, @NonNull MaterialButton regiesterBtn,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.codeBtn = codeBtn;
    this.codeTf = codeTf;
    this.emailTf = emailTf;
    this.inviteTf = inviteTf;
    this.passwordTf = passwordTf;
    this.regiesterBtn = regiesterBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRegiesterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRegiesterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the inflater only uses parent, when given, for the root's
    // layout parameters; attaching is done explicitly below.
    View root = inflater.inflate(R.layout.layout_regiester_activity, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRegiesterActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so breaking out of this labeled block leaves
    // id holding the first missing view in lookup order; e.g. if both code_tf and password_tf are
    // absent, the exception names code_tf.
    missingId: {
      id = R.id.code_btn;
      MaterialButton codeBtn = ViewBindings.findChildViewById(rootView, id);
      if (codeBtn == null) {
        break missingId;
      }

      id = R.id.code_tf;
      EditText codeTf = ViewBindings.findChildViewById(rootView, id);
      if (codeTf == null) {
        break missingId;
      }

      id = R.id.email_tf;
      EditText emailTf = ViewBindings.findChildViewById(rootView, id);
      if (emailTf == null) {
        break missingId;
      }

      id = R.id.invite_tf;
      EditText inviteTf = ViewBindings.findChildViewById(rootView, id);
      if (inviteTf == null) {
        break missingId;
      }

      id = R.id.password_tf;
      EditText passwordTf = ViewBindings.findChildViewById(rootView, id);
      if (passwordTf == null) {
        break missingId;
      }

      id = R.id.regiester_btn;
      MaterialButton regiesterBtn = ViewBindings.findChildViewById(rootView, id);
      if (regiesterBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other type throws
      // ClassCastException here.
      return new LayoutRegiesterActivityBinding((RelativeLayout) rootView, codeBtn, codeTf,
          emailTf, inviteTf, passwordTf, regiesterBtn, toolbar);
    }
    // Reached only after a break; it turns the numeric ID into its resource name so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
