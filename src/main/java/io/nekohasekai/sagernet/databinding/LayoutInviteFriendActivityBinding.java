/*
 * Binds layout_invite_friend_activity to typed fields: three text views, two LinearLayout views
 * named as copy buttons, and a toolbar, all under a ConstraintLayout root. inflate builds the
 * views and defers to bind. bind searches for the six IDs one after another and returns the holder
 * only when all are found. When one is missing, bind turns the last ID it tried into its resource
 * name and throws a NullPointerException with it, so the caller learns which view the layout
 * lacks.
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

import com.google.android.material.appbar.MaterialToolbar;

import io.nekohasekai.sagernet.R;

public final class LayoutInviteFriendActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView codeTextView;

  /**
   * Typed as LinearLayout, not as a button. A copy_code_btn view of another type fails with
   * ClassCastException when bind assigns it.
   */
  @NonNull
  public final LinearLayout copyCodeBtn;

  @NonNull
  public final LinearLayout copyUrlBtn;

  @NonNull
  public final TextView ruleTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView urlTextView;

  private LayoutInviteFriendActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView codeTextView, @NonNull LinearLayout copyCodeBtn,
      @NonNull LinearLayout copyUrlBtn, @NonNull TextView ruleTextView,
      @NonNull MaterialToolbar toolbar, @NonNull TextView urlTextView) {
    this.rootView = rootView;
    this.codeTextView = codeTextView;
    this.copyCodeBtn = copyCodeBtn;
    this.copyUrlBtn = copyUrlBtn;
    this.ruleTextView = ruleTextView;
    this.toolbar = toolbar;
    this.urlTextView = urlTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInviteFriendActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInviteFriendActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the result is the inflated root. Attaching, if
    // requested, is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_invite_friend_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInviteFriendActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go code_textView, copy_code_btn, copy_url_btn, rule_textView, toolbar, url_textView,
    // and id always holds the one being tried. A break therefore reports the earliest missing
    // view, even if later ones are also absent.
    missingId: {
      id = R.id.code_textView;
      TextView codeTextView = ViewBindings.findChildViewById(rootView, id);
      if (codeTextView == null) {
        break missingId;
      }

      id = R.id.copy_code_btn;
      LinearLayout copyCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyCodeBtn == null) {
        break missingId;
      }

      id = R.id.copy_url_btn;
      LinearLayout copyUrlBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyUrlBtn == null) {
        break missingId;
      }

      id = R.id.rule_textView;
      TextView ruleTextView = ViewBindings.findChildViewById(rootView, id);
      if (ruleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.url_textView;
      TextView urlTextView = ViewBindings.findChildViewById(rootView, id);
      if (urlTextView == null) {
        break missingId;
      }

      // All six views were found. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new LayoutInviteFriendActivityBinding((ConstraintLayout) rootView, codeTextView,
          copyCodeBtn, copyUrlBtn, ruleTextView, toolbar, urlTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
