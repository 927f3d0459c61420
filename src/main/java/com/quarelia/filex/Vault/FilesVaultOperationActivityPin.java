/*
 * Unlocks or sets up the file vault, then opens it in FilesActivity. onCreate loads the vault
 * config and chooses a path. With a marker and a stored key it uses a biometric prompt whose
 * success is checked by verifyPin. Otherwise, with a marker, it shows PinLockFragment(this,true).
 * Without a marker it shows PinLockFragment(this,false) with an info dialog. The vault and pinKey
 * fields set in onCreate are later read by openFilesActivity, which passes the paths and key to
 * FilesActivity, stores the key when none was read, and finishes.
 */
package com.quarelia.filex.Vault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import app.util.Prefs;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import app.task.VaultConfig;

import app.adapters.InfoOkDialog;

import security.BiometricHelper;

import app.factory.FileItemFactory;

import app.util.AppUtils;
import app.util.BusyGuard;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import java.util.concurrent.Executor;

import jalvivan.PinLockFragment;
import jalvivan.PinVault;
import jalvivan.SetupPinClickListener;
import jalvivan.VerifyPinClickListener;

public class FilesVaultOperationActivityPin extends FragmentActivity {

    /**
     * Checked by the back-arrow listener; while it reports blocked, taps on the arrow are ignored.
     */
    public BusyGuard clickGuard = new BusyGuard();
    public FrameLayout mainContainer;
    public VaultConfig vault;

    /**
     * Key read from PinVault storage in onCreate; null means none was read. openFilesActivity
     * sends it in preference to vault.encryptKey and, when it is null, saves vault.encryptKey
     * instead.
     */
    public String pinKey = null;

    /**
     * Uses a fresh PinVault and swallows any exception, so callers get null both when nothing is
     * stored and when the read fails.
     */
    public static String getStoredKey(Activity activity){
        String storedKey= null;
        PinVault pinVault = new PinVault();
        try {
            storedKey = pinVault.readPin(activity);
        }
        catch (Exception e) {
        }
        return storedKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply theme
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_vault_pin);

        // Edge-to-edge layout is applied only when a status bar height is reported; the
        // transparent bar then sits over the top bar, which applyStatusBarMargin pushes down.
        if (AppUtils.getStatusBarHeight(this) > 0) {
            // تعديل حالة شريط النظام
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
        // Set height based on status bar height
        AppUtils.applyStatusBarMargin(this,findViewById(R.id.rlJalviVanTopBar));

        mainContainer = findViewById(R.id.llVaultMain);
        Context context = getApplicationContext();
        boolean keyUsed;
        try {
            // If the vault config cannot be loaded, onCreate returns here, so no fragment,
            // back-arrow listener or title font is set up.
            vault = FileItemFactory.getVaultConfig(context);
            keyUsed = false;
            try {
                // An empty or absent preference leaves keyUsed false, and a failing read is
                // ignored with the same result.
                String useBio = Prefs.getString(context, "files_vault_use_bio", "");
                keyUsed = !useBio.equals("");
            }
            catch (Exception ignored){}

        }
        catch (Exception e){
            return;
        }

        // stays null while the biometric prompt is used instead of the PIN screen
        Fragment fragment = null;

        if (vault.hasMarker()){
            // Here the stored key is read only when the biometric preference is set.
            if (keyUsed) pinKey = getStoredKey(this);

            // Biometric unlock needs both a stored key and a biometric state of "yes"; the switch
            // to PIN mode is shown and no fragment is added.
            if ((pinKey != null) && BiometricHelper.getBiometricState(context).equals("yes")) {

                RelativeLayout switchPinMode = findViewById(R.id.rlVaultSwitchToPinMode);
                switchPinMode.setVisibility(View.VISIBLE);
                LinearLayout llSwitchPinMode = findViewById(R.id.llVaultSwitchToPinMode);
                llSwitchPinMode.setOnClickListener(new SetupPinClickListener(this));

                authenticateWithBiometric(pinKey);
            }
            else {
                RelativeLayout switchFinger = findViewById(R.id.rlVaultSwitchToFingerPrint);

                if (vault.hasMarker()){
                    // Unlike above, the key is read regardless of the preference, so the
                    // fingerprint switch appears whenever a key is stored and the biometric state
                    // is "yes".
                    pinKey = getStoredKey(this);
                    if ((null == pinKey) || !BiometricHelper.getBiometricState(context).equals("yes")){
                        switchFinger.setVisibility(View.GONE);
                    }
                    else {
                        switchFinger.setVisibility(View.VISIBLE);
                        switchFinger.setOnClickListener(new VerifyPinClickListener(this));
                    }
                }

                fragment = new PinLockFragment(this,true);
            }
        }
        else {
            fragment = new PinLockFragment(this,false);

            // Passes false for the cancel-visibility argument and no request key, so unlike
            // showVaultCreatedInfo no result listener is registered for this dialog.
            InfoOkDialog mobileNamefragment = new InfoOkDialog();
            Bundle args1 = new Bundle();
            args1.putString("strKeyInfoTitle", context.getString(R.string.lockfile_info_title));
            args1.putString("strKeyInfoMsg", context.getString(R.string.vault_info_new_key_msg));
            args1.putBoolean("srcKeyIScancelVisible", false);
            args1.putString("srcKeyCanelLabel", context.getString(R.string.no));
            args1.putString("srcKeyOkLabel", context.getString(R.string.ok));

            mobileNamefragment.setArguments(args1);
            mobileNamefragment.show(getSupportFragmentManager(), "info Vault");
        }

        // Null only on the biometric path, where the container stays empty behind the prompt.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(mainContainer.getId(), fragment);
            fragmentTransaction.commit();
        }

        ImageView imageView = findViewById(R.id.imgVaultBack);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(),imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isBlocked()) return;
                finish();
                // Called right after finish so the closing animation replaces the default
                // transition.
                overridePendingTransition(R.anim.slide_in_left,R.anim.alpha_1_0);
            }
        });

        TextView textView = findViewById(R.id.txtVaultTitle);
        AppUtils.applyCustomFont(textView,getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly; every key, back included, returns false, reporting
        // the event as unhandled without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    /**
     * Failures are only logged, so a key that could not be saved is simply absent on the next
     * getStoredKey call.
     */
    public void saveKey(String pin) {
        PinVault pinVault = new PinVault();
        try {
            pinVault.savePin(this,pin);
        }
        catch (Exception e){
            Log.e("FilesVaultOperationActivityPin",String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Background comes from the theme's bottom-sheet colour and text from color6e. The text view
     * is reached by casting the snackbar's first child to SnackbarContentLayout, which relies on
     * Material's snackbar layout. With doFinish true the activity finishes right after show.
     */
    public void showSnackbar(String msg, boolean doFinish){
        Context context = getApplicationContext();
        Resources.Theme theme = getTheme();
        TypedValue typedValue = ThemeHelper.resolveAttribute(theme, R.attr.colorBackGroundBottomSheet, true);
        int color = typedValue.data;
        Snackbar snackbar = Snackbar.make(this.findViewById(R.id.llJalviVanMain),msg,Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(color);
        color = context.getColor(R.color.color6e);
        TextView snackText = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView();
        snackText.setTextColor(color);
        snackbar.show();
        if (doFinish){
            finish();
        }
    }

    public void openFilesActivity(){
        Context context = getApplicationContext();
        Intent intent;
        intent = new Intent(context, FilesActivity.class);
        intent.putExtra("STORAGE_TYPE","VAULT");

        // A non-empty COPY_EXTRA_OBJS from the launching intent turns the launch into a Move into
        // the vault. The source storage type is forwarded, and the timestamp is the current time
        // in milliseconds as a string.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            String  zipFilesPath = extras.getString("COPY_EXTRA_OBJS");
            if ((zipFilesPath != null) && !zipFilesPath.equals("")) {
                String source = extras.getString("SRC_STORAGE_TYPE");

                intent.putExtra("file_operation","Move");
                intent.putExtra("FILE_OPS_TIMESTAMP", ""+System.currentTimeMillis());
                intent.putExtra("COPY_EXTRA_OBJS", zipFilesPath);
                intent.putExtra("SRC_STORAGE_TYPE", source);
                intent.putExtra("SRC_CLOUD_ID", "");
            }
        }

        try {
            intent.putExtra("CURRENT_PATH", vault.currentPath);
            intent.putExtra("ROOT_PATH", vault.rootPath);

            intent.putExtra("CLOUD_ID", vault.cloudId);
            // Prefers the stored key; when pinKey is null, as on first setup, the vault's own key
            // is sent.
            String encryptKey = (pinKey!=null) ? pinKey : vault.encryptKey;
            intent.putExtra("ENCRYPT_KEY", encryptKey);

            intent.putExtra("master_p", vault.masterKdf);
            intent.putExtra("master_a", vault.masterCipher);
            intent.putExtra("master_c", vault.masterMode);

            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_right,R.anim.alpha_1_0);

            // Runs only after the start succeeded; persisting the vault key when none was stored
            // lets the next onCreate find it through getStoredKey.
            if (pinKey == null) {
                saveKey(vault.encryptKey);
            }

        } catch (Exception e){
            // Any failure while filling or starting the intent shows its message and returns
            // before finish, keeping this screen open.
            Toast.makeText(this,e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only on success; the finished PIN screen is no longer in the back stack behind
        // FilesActivity.
        finish();
    }

    /**
     * Closes this activity once the dialog reports OPTION_SHOW_INFO_OK under its request key. The
     * listener is tied to this activity's lifecycle. It must use the same key the dialog receives
     * as srcKeyRequestKey.
     */
    public void showVaultCreatedInfo(){
        InfoOkDialog dialog = new InfoOkDialog();
        Context context = getApplicationContext();
        Bundle args = new Bundle();
        args.putString("strKeyInfoTitle", context.getString(R.string.vault_info_new_key_title));
        args.putString("strKeyInfoMsg", context.getString(R.string.vault_info_created_msg));
        args.putBoolean("srcKeyIScancelVisible", false);
        args.putString("srcKeyCanelLabel", context.getString(R.string.no));
        args.putString("srcKeyOkLabel", context.getString(R.string.ok));
        // The suffix keeps this dialog's result apart from other InfoOkDialog results.
        String requestKey = InfoOkDialog.buildRequestKey()+"_VaultCreated";
        args.putString("srcKeyRequestKey", requestKey);

        dialog.setArguments(args);
        getSupportFragmentManager().setFragmentResultListener(requestKey, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                String opSource = result.getString("strSkyObjOp", "");
                if (opSource.equals("OPTION_SHOW_INFO_OK")){
                    finish();
                }

            }
        });
        dialog.show(getSupportFragmentManager(), "info Vault");
    }

    public void authenticateWithBiometric(String key) {
        // Callbacks run on the main thread, so they can show snackbars and start activities
        // directly.
        Executor executor=ContextCompat.getMainExecutor(this);

        BiometricPrompt.AuthenticationCallback callback =new BiometricPrompt.AuthenticationCallback(){
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
                // Biometric success alone does not open the vault; the stored key must also pass
                // verifyPin.
                if (verifyPin(key)){
                    openFilesActivity();
                }
            }

            // Error is terminal for the prompt, user cancel included, while failed is reported for
            // each rejected attempt as the prompt stays open; both only show a snackbar.
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                showSnackbar(getApplicationContext().getString(R.string.vault_bio_login_error),false);
            }

            @Override
            public void onAuthenticationFailed() {
                showSnackbar(getApplicationContext().getString(R.string.vault_bio_login_failed),false);
            }
        };
        // Create a BiometricPrompt instance, the client callback will receive results
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, callback);
        BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getApplicationContext().getString(R.string.vault_bio_login_title))
                .setSubtitle(getApplicationContext().getString(R.string.vault_bio_login_subtitle));
        // Strong biometrics combined with device credential are accepted by BiometricPrompt only
        // from API 30. Below that it requires a negative button whenever device credential is not
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            promptBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
                    | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        } else {
            promptBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .setNegativeButtonText(getApplicationContext().getString(android.R.string.cancel));
        }
        BiometricPrompt.PromptInfo promptInfo = promptBuilder.build();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * A key is accepted when vault.readEncryptKey returns without throwing. Any exception counts
     * as a wrong PIN: it returns false and shows the incorrect-PIN snackbar without closing.
     */
    public boolean verifyPin(String inpKey){
        boolean result=true;
        try {
            vault.readEncryptKey(inpKey);
        }
        catch (Exception e){
            result=false;
            showSnackbar(getApplicationContext().getString(R.string.vault_info_incorrect_pin),false);
        }

        return result;
    }
}
