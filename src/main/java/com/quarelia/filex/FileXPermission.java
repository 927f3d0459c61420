/*
 * Activity that explains the all-files-access permission and sends the user to the system settings
 * screen to grant it. Both the settings text and the on/off example image open that screen through
 * openAllFilesSettings. The back image asks for confirmation in an InfoOkDialog before leaving,
 * while the hardware back key leaves at once. onResume closes the activity when storage-manager
 * access is already granted, including after the user returns from settings, so granting access is
 * what ends this screen.
 */
package com.quarelia.filex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import com.tomer.fadingtextview.FadingTextView;

import app.adapters.InfoOkDialog;
import app.util.AppUtils;
import app.util.ThemeHelper;

public class FileXPermission extends FragmentActivity {

   /**
    * Opens the settings page for this package first; if starting it throws, for example because no
    * activity handles that action, it falls back to the general all-files-access list, which
    * carries no package URI.
    */
   public final void openAllFilesSettings() {
      try {
         Uri uri = Uri.parse("package:com.quarelia.filex");
         startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri));
      } catch (Exception e) {
         Intent intent = new Intent();
         intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
         startActivity(intent);
      }

   }

   @Override
   public final void onBackPressed() {
      // The exit animation is set right after finish, so back presses and the auto-close from
      // onResume leave the same way.
      finish();
      overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ThemeHelper.applyTheme(this);
      setContentView(R.layout.activity_files_permission_intro);
      int statusBarHeight = AppUtils.getStatusBarHeight(this);
      // When the reported status bar height is zero or less, the window flags and colour are left
      // as they are; the top layout still receives applyStatusBarMargin below either way.
      if (statusBarHeight > 0) {
         Window window = this.getWindow();
         window.getDecorView().setSystemUiVisibility(5376);
         window.addFlags(Integer.MIN_VALUE);
         window.setStatusBarColor(this.getResources().getColor(android.R.color.transparent));
      }

      RelativeLayout topLayout = (RelativeLayout)this.findViewById(R.id.rlIntoPermissionTopLayout);
      AppUtils.applyStatusBarMargin(this, topLayout);
      TextView settingsText = (TextView)this.findViewById(R.id.txtFilesIntroPermissionSettings);
      // Tapping the settings text and tapping the on/off example below do the same thing.
      settingsText.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            FileXPermission.this.openAllFilesSettings();
         }
      });
      View backButton = this.findViewById(R.id.imgIntoPermissionBack);
      // The back image does not close the screen directly; it first shows a yes/no confirmation
      // dialog.
      backButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            Context context = FileXPermission.this.getApplicationContext();
            InfoOkDialog dialog = new InfoOkDialog();
            Bundle args = new Bundle();
            args.putString("strKeyInfoTitle", context.getString(R.string.permission_info_title));
            args.putString("strKeyInfoMsg", context.getString(R.string.permission_info_msg));
            boolean cancelVisible = true;
            args.putBoolean("srcKeyIScancelVisible", cancelVisible);
            args.putString("srcKeyCanelLabel", context.getString(R.string.no));
            args.putString("srcKeyOkLabel", context.getString(R.string.yes));
            dialog.setArguments(args);
            // Registering with the same request key on every tap replaces the previous listener,
            // and tying it to this activity stops delivery once the activity is destroyed.
            FileXPermission.this.getSupportFragmentManager().setFragmentResultListener(InfoOkDialog.buildRequestKey(), FileXPermission.this, new FragmentResultListener() {
               public final void onFragmentResult(String requestKey, Bundle result) {
                  // Defaulting to an empty string keeps equals from failing when the result has no
                  // option. Only OPTION_SHOW_INFO_OK closes the screen; any other value leaves it
                  // open.
                  String option = result.getString("strSkyObjOp", "");
                  if (option.equals("OPTION_SHOW_INFO_OK")) {
                     Activity activity = FileXPermission.this;
                     activity.finish();
                     activity.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
                     return;
                  }
               }
            });
            StringBuilder tagBuilder = new StringBuilder("dlg_info_me_");
            // Casting the millisecond clock to int can wrap to a negative number; the tag only has
            // to form a fresh string for each show.
            int timestamp = (int)System.currentTimeMillis();
            tagBuilder.append(timestamp);
            String tag = tagBuilder.toString();
            dialog.show(FileXPermission.this.getSupportFragmentManager(), tag);
         }
      });
      RelativeLayout onOffExample = (RelativeLayout)this.findViewById(R.id.rlIntroPermissionOnOffExample);
      onOffExample.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            FileXPermission.this.openAllFilesSettings();
         }
      });
      Context appContext = this.getApplicationContext();
      TextView titleView = (TextView)this.findViewById(R.id.txtIntroPermissionTitle);
      AppUtils.applyCustomFont(titleView, appContext);
      FadingTextView fadingTextView = (FadingTextView)this.findViewById(R.id.fadingTextView);
      // The fading view gets a one-element array, so it always shows the same message.
      String[] texts = new String[]{this.getResources().getString(R.string.permission_dlg_msg)};
      fadingTextView.setTexts(texts);
      DisplayMetrics metrics = this.getResources().getDisplayMetrics();
      int unit = TypedValue.COMPLEX_UNIT_DIP;
      float distanceDp = 36.0F;
      // Converts 36 dp to pixels for the current screen; at a density of 2.0 this gives 72 px.
      float distancePx = TypedValue.applyDimension(unit, distanceDp, metrics);
      byte origin = 0;
      ImageView tapImage = (ImageView)this.findViewById(R.id.imgIntroPermissionTap);
      // Only the x position moves, from 0 to distancePx; both y values stay at 0.
      TranslateAnimation animation = new TranslateAnimation((float)origin, distancePx, (float)origin, (float)origin);
      animation.setDuration(2000L);
      // A repeat count of -1 is Animation.INFINITE and mode 1 is Animation.RESTART, so each
      // 2-second slide jumps back to the start and runs again.
      animation.setRepeatCount(-1);
      animation.setRepeatMode(1);
      boolean fillAfter = true;
      animation.setFillAfter(fillAfter);
      tapImage.startAnimation(animation);
   }

   @Override
   public final void onResume() {
      super.onResume();
      // Also runs on the first resume after onCreate, so a user who already has access sees this
      // screen only briefly.
      if (Environment.isExternalStorageManager()) {
         this.onBackPressed();
      }
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      // Only delegates; no extra state is stored, and onCreate rebuilds every view.
      super.onSaveInstanceState(outState);
   }
}
