/*
 * Binds the views of the fragment_member layout to typed fields. Inflating through either inflate
 * overload ends in bind, which can also wrap a root inflated elsewhere. bind resolves the eight
 * IDed children one by one. Only when all are found does it cast the root to RelativeLayout and
 * build the binding. The first missing ID aborts with a NullPointerException carrying its resource
 * name.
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

/**
 * A view binding for a layout.
 *
 * <p>It contains references to the root view and all views with an ID.
 *
 * <p>The layout is {@code layout/fragment_member.xml}.
 */
public final class FragmentMemberBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton buyBtn;

  @NonNull
  public final TextView dateTextView;

  /**
   * The four period fields halfYearBtn, monthBtn, quarterBtn and yearBtn are typed as
   * LinearLayout, not MaterialButton, unlike buyBtn.
   */
  @NonNull
  public final LinearLayout halfYearBtn;

  @NonNull
  public final LinearLayout monthBtn;

  @NonNull
  public final LinearLayout quarterBtn;

  @NonNull
  public final LinearLayout tipsBgView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout yearBtn;

  private FragmentMemberBinding(@NonNull RelativeLayout rootView,
          @NonNull MaterialButton buyBtn,
          @NonNull TextView dateTextView,
          @NonNull LinearLayout halfYearBtn,
          @NonNull LinearLayout monthBtn,
          @NonNull LinearLayout quarterBtn,
          @NonNull LinearLayout tipsBgView,
          @NonNull MaterialToolbar toolbar,
          @NonNull LinearLayout yearBtn) {
    this.rootView = rootView;
    this.buyBtn = buyBtn;
    this.dateTextView = dateTextView;
    this.halfYearBtn = halfYearBtn;
    this.monthBtn = monthBtn;
    this.quarterBtn = quarterBtn;
    this.tipsBgView = tipsBgView;
    this.toolbar = toolbar;
    this.yearBtn = yearBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless form: it gets no layout params from a container and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only informs the layout params here. Attaching happens in the step
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemberBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Labeled block used as an early exit: a null lookup breaks out with id still set to the
    // failing ID. Because lookups follow the written order, if both month_btn and year_btn are
    // absent, only month_btn is named.
    missingId: {
      id = R.id.buy_btn;
      // findChildViewById searches below rootView and returns null when no view has the ID.
      MaterialButton buyBtn = ViewBindings.findChildViewById(rootView, id);
      if (buyBtn == null) {
        break missingId;
      }

      id = R.id.date_textView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.halfYear_btn;
      LinearLayout halfYearBtn = ViewBindings.findChildViewById(rootView, id);
      if (halfYearBtn == null) {
        break missingId;
      }

      id = R.id.month_btn;
      LinearLayout monthBtn = ViewBindings.findChildViewById(rootView, id);
      if (monthBtn == null) {
        break missingId;
      }

      id = R.id.quarter_btn;
      LinearLayout quarterBtn = ViewBindings.findChildViewById(rootView, id);
      if (quarterBtn == null) {
        break missingId;
      }

      id = R.id.tips_bgView;
      LinearLayout tipsBgView = ViewBindings.findChildViewById(rootView, id);
      if (tipsBgView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.year_btn;
      LinearLayout yearBtn = ViewBindings.findChildViewById(rootView, id);
      if (yearBtn == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new FragmentMemberBinding((RelativeLayout) rootView, buyBtn, dateTextView, halfYearBtn,
          monthBtn, quarterBtn, tipsBgView, toolbar, yearBtn);
    }
    // Converts the numeric ID to its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
