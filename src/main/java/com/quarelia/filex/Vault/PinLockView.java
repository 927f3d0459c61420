package com.quarelia.filex.Vault;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import jalvivan.GridSpacingDecoration;
import jalvivan.PinKeypadStyle;
import jalvivan.PinLockListener;

/**
 * The PIN keypad of the vault screens (PinLockFragment, PinLockPhoneFragment): a 3-column grid of
 * digit keys with a delete key (PinKeypadAdapter on an LTRGridLayoutManager, spaced by
 * GridSpacingDecoration). It collects up to pinLength digits, fills the attached IndicatorDots and
 * tells the PinLockListener of each change, of the complete PIN and of an empty entry. A tap on the
 * delete key removes the last digit; a long press clears the entry.
 */
public class PinLockView extends RecyclerView {

    private static final int DEFAULT_PIN_LENGTH = 4;

    /** The dots row that shows how many digits were entered; set by the fragments. */
    public IndicatorDots indicatorDots;
    public PinKeypadStyle style;
    public PinKeypadAdapter keypadAdapter;
    public PinLockListener pinLockListener;
    public int pinLength = DEFAULT_PIN_LENGTH;
    private String pin = "";

    public PinLockView(Context context) {
        super(context);
        init();
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The style is created first because the adapter is given it as its settings.
        style = PinKeypadStyle.defaults(getContext());
        setLayoutManager(new LTRGridLayoutManager(getContext()));
        keypadAdapter = new PinKeypadAdapter(getContext());
        keypadAdapter.settings = style;
        keypadAdapter.digitListener = new PinKeypadAdapter.DigitListener() {
            @Override
            public void onDigitPress(int digit) {
                onDigit(digit);
            }
        };
        keypadAdapter.deleteListener = new PinKeypadAdapter.DeleteListener() {
            @Override
            public void onDeletePress() {
                onDelete();
            }

            @Override
            public void onDeleteLongPress() {
                // A long press clears the entry and reports it as empty, even when it was already
                // empty.
                resetPinLockView();
                if (pinLockListener != null) {
                    pinLockListener.onPinEmpty();
                }
            }
        };
        setAdapter(keypadAdapter);
        // The grid spacing is 40 dp horizontally and 12 dp vertically in pixels, e.g. a density of
        // 3.0 gives 120 px and 36 px.
        int horizontal = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics()));
        int vertical = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics()));
        addItemDecoration(new GridSpacingDecoration(horizontal, vertical));
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setPinLockListener(PinLockListener listener) {
        this.pinLockListener = listener;
    }

    public int getPinLength() {
        return pinLength;
    }

    /** Sets how many digits make a PIN; the entry starts again. */
    public void setPinLength(int pinLength) {
        // Resetting means digits entered under the old length never carry over to the new one.
        this.pinLength = pinLength;
        resetPinLockView();
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.indicatorDots = dots;
    }

    public boolean isIndicatorDotsAttached() {
        return indicatorDots != null;
    }

    /** Clears the digits entered, the dots and the delete key. */
    public void resetPinLockView() {
        pin = "";
        keypadAdapter.filledCount = 0;
        // The last adapter item is the delete key. It is redrawn so that it hides when filledCount
        // drops to 0.
        keypadAdapter.notifyItemChanged(keypadAdapter.getItemCount() - 1);
        if (indicatorDots != null) {
            indicatorDots.fillDots(0);
        }
    }

    private void onDigit(int digit) {
        if (pin.length() >= pinLength) {
            // A full entry is offered again, as the keypad did: the listener decides what to do.
            if (pinLockListener != null) {
                pinLockListener.onPinComplete(pin);
            }
            return;
        }
        // The digit is appended as decimal text, e.g. "12" plus 3 gives "123".
        pin = pin + digit;
        if (indicatorDots != null) {
            indicatorDots.fillDots(pin.length());
        }
        // The delete key is redrawn only on the step from 0 to 1 digits, because it does not
        // change for later digits.
        if (pin.length() == 1) {
            // The delete key appears with the first digit.
            keypadAdapter.filledCount = pin.length();
            keypadAdapter.notifyItemChanged(keypadAdapter.getItemCount() - 1);
        }
        keypadAdapter.filledCount = pin.length();
        if (pinLockListener != null) {
            // The digit that fills the entry reports onPinComplete instead of onPinChanged. With
            // the default length of 4, this is the fourth digit.
            if (pin.length() == pinLength) {
                pinLockListener.onPinComplete(pin);
            } else {
                pinLockListener.onPinChanged(pin.length(), pin);
            }
        }
    }

    private void onDelete() {
        // A delete on an empty entry changes nothing but reports onPinEmpty again.
        if (pin.length() == 0) {
            if (pinLockListener != null) {
                pinLockListener.onPinEmpty();
            }
            return;
        }
        pin = pin.substring(0, pin.length() - 1);
        keypadAdapter.filledCount = pin.length();
        if (indicatorDots != null) {
            indicatorDots.fillDots(pin.length());
        }
        if (pin.length() == 0) {
            // The delete key goes away with the last digit.
            keypadAdapter.notifyItemChanged(keypadAdapter.getItemCount() - 1);
        }
        if (pinLockListener != null) {
            // Removing the last digit reports onPinEmpty instead of onPinChanged with 0 digits.
            if (pin.length() == 0) {
                pinLockListener.onPinEmpty();
            } else {
                pinLockListener.onPinChanged(pin.length(), pin);
            }
        }
    }
}
