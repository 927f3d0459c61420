/*
 * Vault PIN screen. VaultConfig reports whether a marker exists: if it does, the screen asks for
 * one PIN to log in; if not, it asks for two matching PINs to create a vault. A change-password
 * link asks for the current PIN plus a new PIN entered twice. The mode field records which flow is
 * active, and the next button validates the fields for that mode before calling submitPin or
 * changePassword. Every step writes its errors into infoText. On success, openFilesActivity passes
 * the vault's paths, key and master settings, plus any pending move request from the launching
 * intent, to FilesActivity.
 */
package com.quarelia.filex.Vault;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;

import app.adapters.DebugOptionsDialog;
import app.adapters.InfoOkDialog;
import app.adapters.VaultClickListener;
import app.task.VaultConfig;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.StorageHelper;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;
import jalvivan.InfoDialogResultListener;
import jalvivan.VaultToggleClickListener;
import app.factory.FileItemFactory;

import java.io.File;

import listeners.PasswordFieldClickListener;
import listeners.PasswordFieldClickListener2;

public class FilesVaultOperationActivity extends FragmentActivity  {
    /**
     * Request code passed to startActivityForResult when FilesActivity is opened.
     */
    public static final int REQUEST_CODE = 0;
    /**
     * Loaded in onCreate; each later step reads the marker, key and paths from it.
     */
    public VaultConfig vaultConfig;

    public EditText pinEdit1;
    public EditText pinEdit2;
    public EditText pinEdit3;
    public TextView nextButton;
    public LinearLayout pinRow2;
    public LinearLayout pinRow3;

    public TextView infoText;
    /**
     * Holds LOGIN_VAULT or CREATE_VAULT from onCreate, and becomes CHANGE_PASS when the
     * change-password link is tapped.
     */
    public String mode;
    public boolean submitted = false;


    /**
     * Accepts any PIN of four or more characters and clears infoText; a shorter PIN sets an error
     * and returns false. For example, 123 fails and 1234 passes. The text watchers also call it
     * after every edit, so the message updates as the user types.
     */
    public final boolean validatePin(String pin) {
        boolean status = false;
        if (pin.length() < 4) {
            infoText.setText(getApplicationContext().getString(R.string.lockfile_error2));
        } else {
            infoText.setText("");
            status = true;
        }
        return status;
    }

    /**
     * With a marker, the PIN in pinEdit1 must open the stored key; otherwise an error is shown and
     * the screen stays. Without a marker, the same PIN is passed as both arguments to
     * createOrOpen, and FilesActivity opens only after the user confirms the info dialog.
     */
    public final void submitPin() {
        try {
            boolean hasMaker = vaultConfig.hasMarker();
            String encryptKey =  pinEdit1.getText().toString();

            if (hasMaker) {
                try {
                    vaultConfig.readEncryptKey(encryptKey);
                }catch (Exception e){
                    infoText.setText(getApplicationContext().getString(R.string.lockfile_error1));
                    return;
                }
                openFilesActivity();
            }else {
                vaultConfig.createOrOpen(encryptKey, encryptKey);
                InfoOkDialog infoOkDialog = new InfoOkDialog();
                Context appContext = getApplicationContext();
                Bundle args = new Bundle();
                args.putString("strKeyInfoTitle", appContext.getString(R.string.lockfile_info_title));
                args.putString("strKeyInfoMsg", appContext.getString(R.string.lockfile_info_new_vault_created));
                infoOkDialog.setArguments(args);
                // The listener is bound to this activity's lifecycle and opens the vault only when
                // the dialog returns OPTION_SHOW_INFO_OK under strSkyObjOp.
                getSupportFragmentManager().setFragmentResultListener(InfoOkDialog.buildRequestKey(), this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(String requestKey, Bundle bundle) {
                        if (bundle.getString("strSkyObjOp", "").equals("OPTION_SHOW_INFO_OK")) {
                            openFilesActivity();
                        }

                    }
                });
                // The int cast keeps only the low 32 bits of the clock; the value just makes each
                // dialog tag differ from the last.
                String dialogTag = "dlg_info_media_" + (int) System.currentTimeMillis();
                infoOkDialog.show(getSupportFragmentManager(), dialogTag);
            }
        }catch (Exception e){
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Removes masking so the PIN shows as plain text, and places the cursor at the end of the text
     * after the change.
     */
    public final void showPin(EditText pinInput){

        pinInput.setTransformationMethod(null);
        pinInput.setSelection(pinInput.getText().toString().length());
    }

    public final void openFilesActivity() {

        Intent lockfileIntent = new Intent(getApplicationContext(), FilesActivity.class);
        lockfileIntent.putExtra("STORAGE_TYPE", "VAULT");

        // A non-empty COPY_EXTRA_OBJS extra from the launcher turns the open into a Move into the
        // vault, forwarding the source storage type and a fresh timestamp. An empty string counts
        // as no request.
        Bundle data = getIntent().getExtras();
        if(data != null){
            String extras = data.getString("COPY_EXTRA_OBJS");
            if(extras != null && !extras.equals("")){
                String srcpath = data.getString( "SRC_STORAGE_TYPE");
                lockfileIntent.putExtra("file_operation", "Move");
                lockfileIntent.putExtra("FILE_OPS_TIMESTAMP", ""+System.currentTimeMillis());
                lockfileIntent.putExtra("COPY_EXTRA_OBJS", extras);
                lockfileIntent.putExtra("SRC_STORAGE_TYPE", srcpath);
                lockfileIntent.putExtra("SRC_CLOUD_ID", "");
            }
        }
        try {
            // FilesActivity receives the current and root paths, the cloud id, the key and the
            // three master settings as extras.
            lockfileIntent.putExtra("CURRENT_PATH", vaultConfig.currentPath);
            lockfileIntent.putExtra("ROOT_PATH", vaultConfig.rootPath);

            lockfileIntent.putExtra("CLOUD_ID", vaultConfig.cloudId);

            lockfileIntent.putExtra("ENCRYPT_KEY", vaultConfig.encryptKey);
            lockfileIntent.putExtra("master_p", vaultConfig.masterKdf);
            lockfileIntent.putExtra("master_a", vaultConfig.masterCipher);
            lockfileIntent.putExtra("master_c", vaultConfig.masterMode);


            startActivityForResult(lockfileIntent, REQUEST_CODE );
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);

        }catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // The screen closes only after the launch succeeded; on an exception it stays open and
        // shows a toast.
        finish();

    }

    /**
     * Turns masking back on and keeps the cursor at the end of the text.
     */
    public final void hidePin(EditText pinInput){
        pinInput.setTransformationMethod(new PasswordTransformationMethod());
        pinInput.setSelection(pinInput.getText().toString().length());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeHelper.applyTheme(this);

        setContentView(R.layout.activity_vault);
        // For any theme type above zero, the window draws behind the system bars, with a
        // transparent status bar over a purple gradient background.
        if (ThemeHelper.getThemeType(this) > 0) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(option);
            Drawable background = getResources().getDrawable(R.drawable.gradient_background_purple);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        LinearLayout bgLayout = findViewById(R.id.llVaultLayout);
        ThemeHelper.applyBackground(this, bgLayout);

        infoText = findViewById(R.id.txtVaultInfo);
        // If the config cannot be loaded, the error shows in infoText and setup stops here, so no
        // fields, listeners or buttons are wired.
        try {
            vaultConfig = FileItemFactory.getVaultConfig(getApplicationContext());
        }catch (Exception e){
            infoText.setText(e.getLocalizedMessage());
            return;
        }

        Context ctx = getApplicationContext();


        pinRow2 = findViewById(R.id.llPinVault2);
        pinRow3 = findViewById(R.id.llPinVault3);

        pinEdit1 = findViewById(R.id.pinEdtVault1);
        pinEdit2 = findViewById(R.id.pinEdtVault2);
        pinEdit3 = findViewById(R.id.pinEdtVault3);

        pinEdit1.setTransformationMethod(new PasswordTransformationMethod());
        pinEdit2.setTransformationMethod(new PasswordTransformationMethod());
        pinEdit3.setTransformationMethod(new PasswordTransformationMethod());

        nextButton = findViewById(R.id.txtVaultNext);

        TextView keyOperationText = findViewById(R.id.txtVaultKeyOperation);

        // A marker means a vault already exists: only the first PIN row is shown and the
        // change-password link is made visible. Without one, two rows collect the new PIN and its
        // confirmation.
        if (vaultConfig.hasMarker()) {
            findViewById(R.id.llVaultChangePass).setVisibility(View.VISIBLE);
            keyOperationText.setText(ctx.getString(R.string.lockfile_instruction1));
            pinRow2.setVisibility(View.GONE);
            pinRow3.setVisibility(View.GONE);
            mode = "LOGIN_VAULT";
        } else {
            pinEdit1.setHint(ctx.getString(R.string.lockfile_hint2));
            pinEdit2.setHint(ctx.getString(R.string.lockfile_hint3));
            pinRow3.setVisibility(View.GONE);
            mode = "CREATE_VAULT";
            keyOperationText.setText(ctx.getString(R.string.lockfile_error5));
        }

        // Each PIN field is revalidated after every edit, so infoText reflects whichever field was
        // edited last.
        pinEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validatePin(editable.toString());
            }
        });

        pinEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validatePin(editable.toString());
            }
        });

        pinEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validatePin(editable.toString());
            }
        });

        findViewById(R.id.imgClearVaultPassword1).setOnClickListener(new VaultClickListener(this,1));
        findViewById(R.id.imgClearVaultPassword2).setOnClickListener(new PasswordFieldClickListener(this,3));
        findViewById(R.id.imgClearVaultPassword3).setOnClickListener(new PasswordFieldClickListener2(this,3));
        findViewById(R.id.imgVaultPasswdShow1).setOnClickListener(new VaultToggleClickListener(this));

        Context context = getApplicationContext();
        String password = null;
        // Debug builds may sign in automatically with a password stored in a file
        if (DebugOptionsDialog.hasFilexDebugFile()) {
            // Only non-empty file content becomes the password; read errors are ignored and leave
            // it null.
            String filexPassword =  StorageHelper.getRootPath(context) + "/filex_1201_vault.txt";
            if(FileUtil.exists(filexPassword)) {
                try {
                    String autoSignIn = FileUtil.readDataFromFile(filexPassword);
                    if (!autoSignIn.equals("")) {
                        password = autoSignIn;
                    }
                } catch (Exception e) {
                }
            }
        }
        // The stored password goes straight to submitPin during onCreate, before the back and next
        // buttons are wired, and skips the next button's checks.
        if(password != null) {
            pinEdit1.setText(password);
            submitPin();
        }

        ImageView vaultBackButton = findViewById(R.id.imgVaultBack);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), vaultBackButton);
        vaultBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The left slide is the reverse of the right slide used when FilesActivity is
                // opened.
                overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
            }
        });

        TextView changePassText = findViewById(R.id.txtVaultChangePass);
        // Switching to CHANGE_PASS shows all three rows: the current PIN, the new PIN and its
        // repeat, each with its own hint.
        changePassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyOperationText.setText(ctx.getString(R.string.lockfile_error6));
                pinEdit1.setHint(ctx.getString(R.string.lockfile_hint1));
                pinEdit2.setHint(ctx.getString(R.string.lockfile_hint2));
                pinEdit3.setHint(ctx.getString(R.string.lockfile_hint3));
                pinRow2.setVisibility(View.VISIBLE);
                pinRow3.setVisibility(View.VISIBLE);
                mode = "CHANGE_PASS";
            }


        });

                nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are read even when hidden; each mode checks only the rows it
                // shows. For example, in LOGIN_VAULT only pin1 must reach four characters.
                AppUtils.hideKeyboard(FilesVaultOperationActivity.this, pinEdit1);
                String pin1 = pinEdit1.getText().toString();
                String pin2 = pinEdit2.getText().toString();
                String pin3 = pinEdit3.getText().toString();
                if (mode.equals("CREATE_VAULT")){
                    if (!validatePin(pin1)){
                        return;
                    }
                    if (!validatePin(pin2)){
                        return;
                    }
                    // Creation needs both entries to be equal; for example, 1234 and 1243 stop
                    // here with a mismatch message.
                    if (!pin1.equals(pin2)){
                        infoText.setText(getApplicationContext().getString(R.string.lockfile_error4));
                        return;
                    }
                    submitPin();
                }

                else if (mode.equals("LOGIN_VAULT")){
                    if (!validatePin(pin1)){
                        return;
                    }
                    submitPin();
                }

                else if (mode.equals("CHANGE_PASS")){
                    if (!validatePin(pin1)){
                        return;
                    }
                    if (!validatePin(pin2)){
                        return;
                    }
                    if (!validatePin(pin3)){
                        return;
                    }

                    // Only the new PIN and its repeat must match; the current PIN is checked later
                    // by readEncryptKey in changePassword.
                    if (!pin2.equals(pin3)){
                        infoText.setText(getApplicationContext().getString(R.string.lockfile_error7));
                        return;
                    }

                    changePassword(pin1, pin2);
                }


            }
        });

    }

    /**
     * Does nothing when there is no marker. The current password must first open the stored key.
     * The config at the marker path is then loaded with that password and saved again under the
     * new one, and an info dialog confirms the update.
     */
    private void changePassword(String currentPass, String newPass){
        try {
            boolean hasMaker = vaultConfig.hasMarker();
            if (!hasMaker) {
                return;
            }
            try {
                vaultConfig.readEncryptKey(currentPass);
            } catch (Exception e) {
                infoText.setText(getApplicationContext().getString(R.string.lockfile_error1));
                return;
            }
            String markerPath = vaultConfig.getMarkerPath();
            // A missing marker file raises an exception, which the outer catch reports as a long
            // toast.
            if (!new File(markerPath).exists()) {
                throw new Exception("Vault marker does not exists");
            }
            vaultConfig.loadConfig(markerPath, currentPass);
            vaultConfig.encryptKey = vaultConfig.encryptKey;
            vaultConfig.saveConfig(markerPath, newPass);
            InfoOkDialog infoOkDialog = new InfoOkDialog();
            Context appContext = getApplicationContext();
            Bundle args = new Bundle();
            args.putString("strKeyInfoTitle", appContext.getString(R.string.lockfile_info_title));
            args.putString("strKeyInfoMsg", appContext.getString(R.string.lockfile_info_vault_password_updated));
            // The suffixed request key, which is also passed in the arguments, sends this dialog's
            // result to InfoDialogResultListener and not to the listener registered in submitPin.
            String requestKey = InfoOkDialog.buildRequestKey() + "_VaultCreated";
            args.putString("srcKeyRequestKey", requestKey);
            infoOkDialog.setArguments(args);
            getSupportFragmentManager().setFragmentResultListener(requestKey, this, new InfoDialogResultListener(FilesVaultOperationActivity.this));
            String dialogTag = "dlg_info_media_" + (int) System.currentTimeMillis();
            infoOkDialog.show(getSupportFragmentManager(), dialogTag);
        }catch (Exception e){
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

    }


}
