/*
 * Binds the layout_backup layout, a LinearLayout with three action buttons and three check boxes,
 * to typed fields. inflate creates the views and passes the root to bind. bind finds each child by
 * ID in a fixed order and builds the holder only when all six exist; otherwise it throws a
 * NullPointerException naming the first missing ID. The fields are final and set once, so callers
 * read the same view objects for the life of the holder.
 */
package io.nekohasekai.sagernet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.nekohasekai.sagernet.R;

public final class LayoutBackupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionExport;

  @NonNull
  public final Button actionImportFile;

  @NonNull
  public final Button actionShare;

  @NonNull
  public final CheckBox backupConfigurations;

  @NonNull
  public final CheckBox backupRules;

  @NonNull
  public final CheckBox backupSettings;

  private LayoutBackupBinding(@NonNull LinearLayout rootView, @NonNull Button actionExport,
      @NonNull Button actionImportFile, @NonNull Button actionShare,
      @NonNull CheckBox backupConfigurations, @NonNull CheckBox backupRules,
      @NonNull CheckBox backupSettings) {
    this.rootView = rootView;
    this.actionExport = actionExport;
    this.actionImportFile = actionImportFile;
    this.actionShare = actionShare;
    this.backupConfigurations = backupConfigurations;
    this.backupRules = backupRules;
    this.backupSettings = backupSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree with no parent and without attaching it, leaving the caller to place getRoot
    // in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root and not parent. Adding it
    // afterwards gives the attached result when attachToParent is true, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBackupBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every search, so breaking out leaves it at the failed lookup. For
    // example, if backup_rules is absent, the three buttons and backup_configurations are found,
    // then the break fires with id equal to R.id.backup_rules.
    missingId: {
      id = R.id.action_export;
      Button actionExport = ViewBindings.findChildViewById(rootView, id);
      if (actionExport == null) {
        break missingId;
      }

      id = R.id.action_import_file;
      Button actionImportFile = ViewBindings.findChildViewById(rootView, id);
      if (actionImportFile == null) {
        break missingId;
      }

      id = R.id.action_share;
      Button actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }

      id = R.id.backup_configurations;
      CheckBox backupConfigurations = ViewBindings.findChildViewById(rootView, id);
      if (backupConfigurations == null) {
        break missingId;
      }

      id = R.id.backup_rules;
      CheckBox backupRules = ViewBindings.findChildViewById(rootView, id);
      if (backupRules == null) {
        break missingId;
      }

      id = R.id.backup_settings;
      CheckBox backupSettings = ViewBindings.findChildViewById(rootView, id);
      if (backupSettings == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; any other type throws
      // ClassCastException here.
      return new LayoutBackupBinding((LinearLayout) rootView, actionExport, actionImportFile,
          actionShare, backupConfigurations, backupRules, backupSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
