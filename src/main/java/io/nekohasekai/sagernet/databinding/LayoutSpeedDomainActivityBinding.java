/*
 * Wraps R.layout.layout_speed_domain_activity: five required children (an EditText, a
 * LinearLayout, a MaterialButton, a MaterialSpinner and a toolbar) under a RelativeLayout root.
 * inflate creates the tree and hands it to bind, which resolves every child before building the
 * binding, so a returned instance never has null fields. If an ID is missing, bind throws a
 * NullPointerException naming the first absent view.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.jaredrummler.materialspinner.MaterialSpinner;

import io.nekohasekai.sagernet.R;

public final class LayoutSpeedDomainActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText domainTf;

  @NonNull
  public final LinearLayout protocolBgView;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final MaterialSpinner spinner;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Called only from bind, once all five lookups have returned non-null views.
   */
  private LayoutSpeedDomainActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText domainTf, @NonNull LinearLayout protocolBgView,
      @NonNull MaterialButton saveBtn, @NonNull MaterialSpinner spinner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.domainTf = domainTf;
    this.protocolBgView = protocolBgView;
    this.saveBtn = saveBtn;
    this.spinner = spinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpeedDomainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpeedDomainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed with attachToRoot false, so the root gets layout parameters suited to that
    // parent without being added to it; it is added below only when requested.
    View root = inflater.inflate(R.layout.layout_speed_domain_activity, parent, false);
    // Requesting attachment with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpeedDomainActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order: domain_tf, protocol_bgView, save_btn, spinner, toolbar. The
    // first null breaks out with id still set to that view's ID, and the remaining lookups are
    // skipped.
    missingId: {
      id = R.id.domain_tf;
      EditText domainTf = ViewBindings.findChildViewById(rootView, id);
      if (domainTf == null) {
        break missingId;
      }

      id = R.id.protocol_bgView;
      LinearLayout protocolBgView = ViewBindings.findChildViewById(rootView, id);
      if (protocolBgView == null) {
        break missingId;
      }

      id = R.id.save_btn;
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.spinner;
      // The result is assigned to a MaterialSpinner, so a view with this ID of another class fails
      // here with a ClassCastException rather than a missing-view error.
      MaterialSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new LayoutSpeedDomainActivityBinding((RelativeLayout) rootView, domainTf,
          protocolBgView, saveBtn, spinner, toolbar);
    }
    // Turns the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
