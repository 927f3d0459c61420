/*
 * Settings screen that applies the saved theme, draws behind a transparent status bar and wires
 * each settings row to its action. The theme row flips the "theme" preference and finishes with
 * result 300 so the caller can react. The vault biometric switch appears only when a vault exists
 * in PIN mode with a stored key. Both switches share onCheckedChanged, which picks the preference
 * to write by the switch's view id. The back key and the back icon both leave through
 * closeWithAnimation.
 */
package com.quarelia.filex.Settings;

import settings.BioLoginClickListener;
import settings.RecreateActivityRunnable;
import settings.SqliteClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.FileUtil;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.task.VaultConfig;
import app.util.AppUtils;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import com.quarelia.filex.R;
import com.quarelia.filex.Vault.FilesVaultOperationActivityPin;

import security.BiometricHelper;

import app.factory.FileItemFactory;

import java.util.Objects;

public class FileXSettingsActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Base result code; the theme row returns it plus 300.
	 */
	public static final int resultCodeNone = 0;

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Calling overridePendingTransition right after finish sets the animation for this exit.
	 */
	public final void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
	}

	@Override
	public final void onBackPressed() {
		closeWithAnimation();
	}

	/**
	 * Handles both switches by view id. The vault switch stores "yes" or an empty string through
	 * saveBioLoginSetting, while the hidden-files switch stores "yes" or "no"; errors from Prefs
	 * are ignored.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		View mainSettingsTopBarItems = findViewById(R.id.mainSettingsTopBarItems);
		Context context = getApplicationContext();
		final int switchId = buttonView.getId();
		if (switchId == R.id.switchSettingsVault) {
			Log.i("switch bio login ", "" + isChecked);
			saveBioLoginSetting(context, isChecked);
			if (isChecked) {
				AppUtils.showSnackbar(this, mainSettingsTopBarItems, context.getString(R.string.settings_vault_bio_enabled_msg));
			} else {
				AppUtils.showSnackbar(this, mainSettingsTopBarItems, context.getString(R.string.settings_vault_bio_disabled_msg));
			}
		} else if (switchId == R.id.switchSettingsHiddenFiles) {
			Log.i("switch hiddenfiles", "" + isChecked);
			if (isChecked) {
				Log.i("FileXSettingsActivity", "Showhidden checked");
				AppUtils.showSnackbar(this, mainSettingsTopBarItems, context.getString(R.string.settings_hidden_files_msg));
			} else {
				Log.i("FileXSettingsActivity", "Showhidden not checked");
			}
			context = getApplicationContext();
			String showHiddenFiles = "no";
			if (isChecked) {
				showHiddenFiles = "yes";
			}
			try {
				app.util.Prefs.putString(context, "files_show_hidden", showHiddenFiles);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_settings);
		{
			int statusHeight = AppUtils.getStatusBarHeight(this);
			// draw behind a fully transparent status bar
			if (statusHeight > 0) {
				Window w = getWindow();
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.setStatusBarColor(getResources().getColor(android.R.color.transparent));
			}
		}

		RelativeLayout rlSettingsTopBarItems = findViewById(R.id.rlSettingsTopBarItems);
		// Because content can be laid out under the status bar, the top bar is passed to
		// applyStatusBarMargin.
		AppUtils.applyStatusBarMargin(this, rlSettingsTopBarItems);

		ImageView imgSettingsBack = findViewById(R.id.imgSettingsTopBarBack);
		ThumbnailHelper.mirrorForRtl(getApplicationContext(), imgSettingsBack);
		imgSettingsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWithAnimation();
			}
		});

		// The upgrade row gets a click handler only when the app is not the pro version.
		if (!AppUtils.isProVersion(getApplication())) {
			ImageView imgSettingsUpgradeToPremiumVersionArrow = findViewById(R.id.imgSettingsUpgradeToPremiumVersionArrow);
			ThumbnailHelper.mirrorForRtl(getApplicationContext(), imgSettingsUpgradeToPremiumVersionArrow);
			findViewById(R.id.rlSettingsUpgradeToPremiumVersion).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openPremiumActivity(FileXSettingsActivity.this);
					FileXSettingsActivity activity = FileXSettingsActivity.this;
					Objects.requireNonNull(activity);
					activity.runOnUiThread(new RecreateActivityRunnable(activity));
				}
			});
		}

		ImageView imgSettingsEmailMeArrow = findViewById(R.id.imgSettingsEmailMeArrow);
		ThumbnailHelper.mirrorForRtl(getApplicationContext(), imgSettingsEmailMeArrow);
		findViewById(R.id.rlSettingsEmailMe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = AppUtils.getDeviceInfo(FileXSettingsActivity.this);
				AppUtils.sendFeedbackEmail(msg, FileXSettingsActivity.this, true);
				FileXSettingsActivity activity = FileXSettingsActivity.this;
				Objects.requireNonNull(activity);
				activity.runOnUiThread(new RecreateActivityRunnable(activity));
			}
		});

		Context context = getApplicationContext();
		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The theme is read once here; the row label and the click handler both use this captured
		// value.
		final String theme = appPreferences.getString("theme", "AppTheme");

		ImageView imgSettingsThemeArrow = findViewById(R.id.imgSettingsThemeArrow);
		ThumbnailHelper.mirrorForRtl(context, imgSettingsThemeArrow);
		TextView txtSettingsTheme = findViewById(R.id.txtSettingsTheme);
		// The label offers the theme that is not active.
		if (theme.equals("AppTheme")) {
			txtSettingsTheme.setText(R.string.left_drawer_change_to_dark_theme);
		} else {
			txtSettingsTheme.setText(R.string.left_drawer_change_to_normal_theme);
		}

		findViewById(R.id.rlSettingsTheme).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the new theme is saved before finish returns
				// control to the caller.
				if (theme.equals("AppTheme")) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FileXSettingsActivity.this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("theme", "AppThemeDark");
					editor.commit();
				} else {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FileXSettingsActivity.this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("theme", "AppTheme");
					editor.commit();
				}

				final int resultCode = FileXSettingsActivity.resultCodeNone;
				Intent returnIntent = new Intent();
				returnIntent.putExtra("SETTING_CHANGE_THEME", "yes");
				// Result 0 + 300 = 300, and the "SETTING_CHANGE_THEME" extra set to "yes" marks
				// the theme change for the caller.
				setResult(resultCode + 300, returnIntent);
				finish();
			}
		});

		View mainSettingsTopBarItems = findViewById(R.id.mainSettingsTopBarItems);

		RelativeLayout rlSettingsVault = findViewById(R.id.rlSettingsVault);
		SwitchCompat switchSettingsVault = findViewById(R.id.switchSettingsVault);
		context = getApplicationContext();

		// unlockMode stays empty when there is no vault or its config fails to load; otherwise it
		// is "PASS" for a path ending in ".vault_marker" and "PIN" for any other path.
		String unlockMode = "";
		boolean pinSupport = false;
		if (FileUtil.exists(FileItemFactory.getVaultLocation(context))) {
			VaultConfig vaultConfig = null;
			boolean configLoaded = false;
			try {
				vaultConfig = FileItemFactory.getVaultConfig(context);
				configLoaded = true;
			} catch (Exception ex) {

			}
			if (configLoaded) {
				// a vault marker file means password unlock, otherwise PIN
				unlockMode = vaultConfig.getMarkerPath().endsWith(".vault_marker") ? "PASS" : "PIN";
			}
			if (unlockMode.equals("PIN")) {
				// Biometric unlock is offered only for a PIN vault that has a stored key.
				String vaultPassword = FilesVaultOperationActivityPin.getStoredKey(this);
				if (null != vaultPassword) {
					pinSupport = true;
				}
			}
		}

		if (pinSupport) {
			boolean checked = false;
			try {
				// Any non-empty value counts as enabled, matching saveBioLoginSetting, which
				// writes "yes" or an empty string.
				String useBioLogin = app.util.Prefs.getString(getApplicationContext(), "files_vault_use_bio", "");
				if (!useBioLogin.equals("")) {
					checked = true;
				}
			} catch (Exception ex) {

			}

			boolean switchChecked = false;
			String biometricsAvailable = BiometricHelper.getBiometricStatus(getApplicationContext());
			// Only the exact status "yes" counts as available. Otherwise the switch stays
			// unchecked and disabled, and the row itself takes clicks through
			// BioLoginClickListener.
			if (biometricsAvailable.equals("yes")) {
				Log.i("FileXSettingsActivity", "Bio login available");
				switchChecked = checked;
			} else {
				Log.i("FileXSettingsActivity", "Bio login not available");
				switchSettingsVault.setEnabled(false);
				switchSettingsVault.setClickable(false);
				rlSettingsVault.setClickable(true);
				rlSettingsVault.setOnClickListener(new BioLoginClickListener(this, mainSettingsTopBarItems));
			}
			// The state is set before the listener is attached, so the initial value does not run
			// onCheckedChanged or show a snackbar.
			switchSettingsVault.setChecked(switchChecked);
			switchSettingsVault.setOnCheckedChangeListener(this);
		} else {
			// With no PIN vault and stored key, the whole row is hidden.
			rlSettingsVault.setVisibility(View.GONE);
		}

		SwitchCompat switchSettingsHiddenFiles = findViewById(R.id.switchSettingsHiddenFiles);
		context = getApplicationContext();
		String showHiddenFiles = "no";
		try {
			// A missing value or a read error leaves the switch off, because both fall back to
			// "no".
			showHiddenFiles = app.util.Prefs.getString(context, "files_show_hidden", "no");
		} catch (Exception ex) {
		}

		// As with the vault switch, the checked state is set before the listener is attached.
		switchSettingsHiddenFiles.setChecked(showHiddenFiles.equals("yes"));
		switchSettingsHiddenFiles.setOnCheckedChangeListener(this);

		ImageView imgSettingsSqliteArrow = findViewById(R.id.imgSettingsSqliteArrow);
		ThumbnailHelper.mirrorForRtl(getApplicationContext(), imgSettingsSqliteArrow);
		findViewById(R.id.rlSettingsSqlite).setOnClickListener(new SqliteClickListener(this));
	}

	/**
	 * Static, so it writes the same "files_vault_use_bio" key as onCheckedChanged without needing
	 * an activity; a failed write is ignored.
	 */
	public static void saveBioLoginSetting(Context context, boolean checked) {
		String tobeSaved = "";
		if (checked) {
			tobeSaved = "yes";
		}
		try {
			app.util.Prefs.putString(context, "files_vault_use_bio", tobeSaved);
		} catch (Exception ex) {

		}
	}
}
