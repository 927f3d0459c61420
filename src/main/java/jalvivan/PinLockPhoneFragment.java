/*
 * Second step of PIN setup: checks that the re-entered PIN equals the first one. PinLockFragment
 * sets activity, expectedPin and parentFragment before committing this fragment. On a match it
 * plays a sound, clears the pad, asks the activity's vault to create or open with the PIN, shows
 * the created info and saves the key. On a mismatch it counts the attempt, shakes, vibrates and
 * shows a retry snackbar. The back button swaps the original PinLockFragment back in.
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
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quarelia.filex.R;
import com.quarelia.filex.Vault.FilesVaultOperationActivityPin;
import com.quarelia.filex.Vault.IndicatorDots;
import com.quarelia.filex.Vault.PinLockView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class PinLockPhoneFragment extends Fragment {

    public FrameLayout container;
    public PinLockView pinLockView;
    public IndicatorDots indicatorDots;
    public FilesVaultOperationActivityPin activity;
    public int failedAttempts = 0;
    public MediaPlayer player = null;
    /**
     * This is the same instance the user came from, so its fields carry over when it is shown
     * again.
     */
    public PinLockFragment parentFragment = null;
    public String expectedPin = "";
    public Button backButton;

    public PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onPinComplete(String pin) {
            Log.d("PinLockPhone", "Pin complete");
            // After three mismatches every later entry only shows the snackbar with true, and the
            // count is never reset from here.
            if (failedAttempts < 3) {
                if (pin.equals(expectedPin)) {
                    // A match clears the mismatch count.
                    failedAttempts = 0;
                    try {
                        if (player != null) {
                            player.start();
                        }
                    } catch (Exception e) {

                    }
                    pinLockView.resetPinLockView();
                    try {
                        // The PIN is passed as both arguments. All three calls share one try, so a
                        // failure in createOrOpen skips the info and the key save without any
                        // message.
                        activity.vault.createOrOpen(pin, pin);
                        activity.showVaultCreatedInfo();
                        activity.saveKey(pin);
                    } catch (Exception e) {
                    }
                } else {
                    pinLockView.resetPinLockView();
                    failedAttempts++;

                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .repeat(0)
                            .playOn(indicatorDots);

                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    // The flag is false for an ordinary retry, unlike the true passed once
                    // attempts are exhausted.
                    activity.showSnackbar(activity.getApplicationContext().getString(R.string.vault_msg_try_again), false);
                }
            } else {
                activity.showSnackbar(activity.getApplicationContext().getString(R.string.vault_msg_try_again), true);
            }
        }

        @Override
        public void onPinChanged(int pinLength, String intermediatePin) {
            Log.d("PinLockPhone", "Pin changed, new length " + pinLength);
        }

        @Override
        public void onPinEmpty() {
            Log.d("PinLockPhone", "Pin empty");
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_pin_lock2, container, false);

        // Fragment swaps, including the back button's, target this activity-level container.
        this.container = (FrameLayout) getActivity().findViewById(R.id.llVaultMain);
        pinLockView = (PinLockView) view.findViewById(R.id.pin_lock_view);
        indicatorDots = (IndicatorDots) view.findViewById(R.id.indicator_dots);
        backButton = (Button) view.findViewById(R.id.back_btn);

        try {
            player = MediaPlayer.create(getActivity(), R.raw.music);
            if (player != null) {
                player.prepare();
            }
        } catch (Exception e) {
        }

        // Going back replaces this fragment with the stored parent and uses reversed slide
        // animations.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PinLockFragment pinLockFragment = parentFragment;
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, 0, 0);
                fragmentTransaction.replace(PinLockPhoneFragment.this.container.getId(), pinLockFragment);
                fragmentTransaction.commit();
            }
        });

        pinLockView.indicatorDots = indicatorDots;
        pinLockView.setPinLockListener(pinListener);
        // Matches the four-digit pad of the first step, so a completed entry has the same length
        // as expectedPin.
        pinLockView.setPinLength(4);
        indicatorDots.setIndicatorType(0);
        return view;
    }
}
