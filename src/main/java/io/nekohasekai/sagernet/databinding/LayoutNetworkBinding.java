/*
 * Wraps the layout_network view tree so callers reach its stunTest and warpGenerate buttons and
 * its wrap_license text through typed fields instead of repeated id lookups. Both inflate
 * overloads build the tree from R.layout.layout_network and pass it to bind, which resolves all
 * three children once and stores them. A binding therefore either holds every view or is never
 * created, and the root must be a LinearLayout because bind casts it.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.nekohasekai.sagernet.R;

public final class LayoutNetworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button stunTest;

  @NonNull
  public final Button warpGenerate;

  @NonNull
  public final TextView wrapLicense;

  private LayoutNetworkBinding(@NonNull LinearLayout rootView, @NonNull Button stunTest,
      @NonNull Button warpGenerate, @NonNull TextView wrapLicense) {
    this.rootView = rootView;
    this.stunTest = stunTest;
    this.warpGenerate = warpGenerate;
    this.wrapLicense = wrapLicense;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML layout params of the root are not resolved against any container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so it returns the new root; with true it would return the
    // parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.layout_network, parent, false);
    // Passing true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNetworkBinding bind(@NonNull View rootView) {
    // Look up each required view; on the first missing one, leave the block with its id.
    int id;
    missingId: {
      id = R.id.stunTest;
      Button stunTest = ViewBindings.findChildViewById(rootView, id);
      if (stunTest == null) {
        break missingId;
      }

      id = R.id.warpGenerate;
      Button warpGenerate = ViewBindings.findChildViewById(rootView, id);
      if (warpGenerate == null) {
        break missingId;
      }

      id = R.id.wrap_license;
      TextView wrapLicense = ViewBindings.findChildViewById(rootView, id);
      if (wrapLicense == null) {
        break missingId;
      }

      return new LayoutNetworkBinding((LinearLayout) rootView, stunTest, warpGenerate, wrapLicense
      );
    }
    // The failing id is turned into its full resource name, so a missing wrap_license shows up in
    // the message as package:id/wrap_license rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
