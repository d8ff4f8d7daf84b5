/*
 * Answers the storage-permission rationale dialog; only the positive button requests write access,
 * so cancelling leaves the wallpaper unset.
 */
package com.jaldavex.ultraman.wallpapers;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener
    implements DialogInterface.OnClickListener {
  final Photogallery_1599528565_46b7477e4e activity;

  PermissionRationaleListener(Photogallery_1599528565_46b7477e4e activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int item) {
    if (item == DialogInterface.BUTTON_POSITIVE) {
      // Reuses the request code the activity stored (2) so its permission-result handler
      // recognizes the reply and sets the selected wallpaper.
      ActivityCompat.requestPermissions(activity,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          activity.permissionRequestCode);
    }
  }
}
