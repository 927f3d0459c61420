/*
 * Callbacks a PIN pad raises as digits are entered, completed or cleared.
 */
package jalvivan;

public interface PinLockListener {

    void onPinComplete(String pin);

    void onPinChanged(int pinLength, String intermediatePin);

    void onPinEmpty();

}
