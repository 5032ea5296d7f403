/*
 * Binds layout_agreement_activity, a ConstraintLayout root holding a WebView and a
 * MaterialToolbar, to two final fields. Both inflate overloads end in bind, which finds the
 * WebView and then the toolbar before constructing the object. A view missing from the layout
 * causes a NullPointerException that names its ID, so no instance is ever created with a null
 * field.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import io.nekohasekai.sagernet.R;

/**
 * Binding class for layout {@code res/layout/layout_agreement_activity.xml}.
 */
public final class LayoutAgreementActivityBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView agreementWebView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind reaches this, after both lookups returned non-null.
   */
  private LayoutAgreementActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView agreementWebView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.agreementWebView = agreementWebView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAgreementActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAgreementActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout root for bind. Attaching happens below and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.layout_agreement_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAgreementActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The WebView is looked up before the toolbar, so a layout lacking both reports
      // agreement_webView. The ID's mixed case must match the XML exactly.
      id = R.id.agreement_webView;
      WebView agreementWebView = ViewBindings.findChildViewById(rootView, id);
      if (agreementWebView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new LayoutAgreementActivityBinding((ConstraintLayout) rootView, agreementWebView,
          toolbar);
    }
    // id still holds the constant whose lookup failed, for example R.id.toolbar, which
    // getResourceName renders as package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
