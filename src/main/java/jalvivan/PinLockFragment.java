/*
 * Shows a four-digit PIN pad whose behaviour depends on mode. In either verify mode, a completed
 * PIN goes to the activity's verifyPin. A match plays a sound and opens the files screen. A miss
 * clears the pad, counts the attempt, shakes the dots and vibrates. In new-PIN mode the entry is
 * passed to a PinLockPhoneFragment for confirmation. The views and container are looked up in
 * onCreateView, so the listener depends on that having run first.
 */
package jalvivan;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quarelia.filex.R;
import com.quarelia.filex.Vault.FilesVaultOperationActivityPin;
import com.quarelia.filex.Vault.IndicatorDots;
import com.quarelia.filex.Vault.PinLockView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public final class PinLockFragment extends Fragment {
    public FrameLayout container;
    public PinLockView pinLockView;
    public IndicatorDots indicatorDots;
    public FilesVaultOperationActivityPin activity;

    /**
     * Only wrong verify entries raise this count, and nothing shown here resets it.
     */
    public int failedAttempts = 0;
    public MediaPlayer player = null;
    /**
     * The default is new-PIN setup. The two-argument constructor switches to verify when its flag
     * is true.
     */
    public String mode = "MODE_NEW_PIN";

    public PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onPinComplete(String pin) {

            Log.d("PinLockFragment1", "Pin complete");
            // Attempts 0, 1 and 2 are checked. The third miss raises the count to 3, so the fourth
            // completed entry shakes, vibrates, shows a toast and finishes the activity without
            // checking.
            if (failedAttempts < 3) {
                if (mode.equals("MODE_VERIFY_PIN") || mode.equals("MODE_VERIFY_FOR_BIO_LOGIN")) {
                    boolean retVal = activity.verifyPin(pin);
                    if (retVal) {
                        try {
                            // The player is null if creation failed in onCreateView. Playback
                            // errors are swallowed so that opening the files screen still happens.
                            if (player != null) {
                                player.start();
                            }
                        } catch (Exception e) {
                        }

                        activity.openFilesActivity();

                    } else {
                        // Clearing the entered digits lets the user retry on the same pad.
                        pinLockView.resetPinLockView();
                        failedAttempts++;

                        YoYo.with(Techniques.Tada)
                                .duration(500)
                                .repeat(0)
                                .playOn(indicatorDots);
                        vibrateError(PinLockFragment.this);
                    }
                } else {
                    // A new PIN was entered: ask for it a second time to confirm.
                    PinLockPhoneFragment pinLockPhoneFragment = new PinLockPhoneFragment();
                    // The confirmation step gets the first PIN to compare against and this
                    // fragment instance, which its back button puts back.
                    pinLockPhoneFragment.activity = activity;
                    pinLockPhoneFragment.expectedPin = pin;
                    pinLockPhoneFragment.parentFragment = PinLockFragment.this;
                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
                    // The confirmation fragment replaces this one inside the activity-level
                    // container found in onCreateView.
                    fragmentTransaction.replace(container.getId(), pinLockPhoneFragment);
                    fragmentTransaction.commit();
                }
            } else {
                YoYo.with(Techniques.Tada)
                        .duration(500)
                        .repeat(0)
                        .playOn(indicatorDots);
                vibrateError(PinLockFragment.this);
                Toast.makeText(getActivity(),"Try Again!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        @Override
        public void onPinChanged(int pinLength, String intermediatePin) {
            Log.d("PinLockFragment1", "Pin changed, new length " + pinLength);
        }

        @Override
        public void onPinEmpty() {
            Log.d("PinLockFragment1", "Pin empty");
        }
    };

    /**
     * This instance keeps activity null and stays in new-PIN mode.
     */
    public PinLockFragment() {
    }

    public PinLockFragment(FilesVaultOperationActivityPin activity, boolean indent) {
        this.activity = activity;
        if(indent)
            mode = "MODE_VERIFY_PIN";
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_pin_lock1, container, false);

        // The container comes from the activity's layout, not from the inflated view, because
        // fragment swaps target it.
        this.container = (FrameLayout) getActivity().findViewById(R.id.llVaultMain);
        pinLockView = (PinLockView) view.findViewById(R.id.pin_lock_view);
        indicatorDots = (IndicatorDots) view.findViewById(R.id.indicator_dots);
        TextView textView = view.findViewById(R.id.txtJalviVanViewTitle);
        // Setup mode and verify mode show different titles.
        if(mode.equals("MODE_NEW_PIN")) {
            textView.setText(getActivity().getApplicationContext().getString(R.string.vault_textview_setup_new_pin));
        }
        else {
            textView.setText(getActivity().getApplicationContext().getString(R.string.vault_textview_enter_new_pin));
        }

        // Any failure creating or preparing the sound is ignored, which can leave the player null.
        try {
            player = MediaPlayer.create(getActivity(), R.raw.music);
            if (player != null) {
                player.prepare();
            }
        } catch (Exception e) {
        }
        pinLockView.indicatorDots = indicatorDots;
        pinLockView.setPinLockListener(pinListener);
        // With length 4, onPinComplete fires after the fourth digit.
        pinLockView.setPinLength(4);
        indicatorDots.setIndicatorType(0);
        return view;
    }

    /**
     * Gets the vibrator through the fragment's activity, so the fragment must be attached when
     * this is called.
     */
    public static void vibrateError(PinLockFragment fragment)
    {
        Vibrator v = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
