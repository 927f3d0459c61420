package jalvivan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * How the PIN keypad (PinKeypadAdapter, built by PinLockView) draws its keys: text colours and sizes
 * (in px), optional letters under the digits, key size and background, and the delete key. The
 * defaults follow the PinLockView keypad: digits in the theme's primary text colour, 64dp keys, a
 * delete key tinted like the digits that shows once a digit has been entered.
 */
public final class PinKeypadStyle {
    /** When true, digits and letters share uniformTextColor and uniformTextSize. */
    public boolean uniformText;
    /**
     * Colours are ARGB ints and sizes are in px.
     */
    public int uniformTextColor;
    public int uniformTextSize;

    public int textColor;
    public int textSize;
    public int lettersTextColor;
    public int lettersTextSize;
    public boolean showLetters;
    public boolean numbersBold;
    public boolean lettersBold;

    /** Null keeps the background from the key layout. */
    public Drawable buttonBackground;
    public int buttonSize;

    public boolean showDeleteButton;
    /** Null keeps the icon from the delete key layout. */
    public Drawable deleteButtonDrawable;
    public boolean deleteTintedWithTextColor;
    public int deleteButtonColor;
    public int deleteButtonSize;
    public int deleteButtonPressedColor;

    public static PinKeypadStyle defaults(Context context) {
        PinKeypadStyle style = new PinKeypadStyle();
        int primary = resolveColor(context, android.R.attr.textColorPrimary, Color.BLACK);
        style.textColor = primary;
        style.textSize = px(context, TypedValue.COMPLEX_UNIT_SP, 26);
        // Example: at a font scale of 2.0, 26sp gives 52 px and 12sp gives 24 px.
        style.lettersTextColor = Color.parseColor("#C2C2C2");
        style.lettersTextSize = px(context, TypedValue.COMPLEX_UNIT_SP, 12);
        style.uniformTextColor = primary;
        // The uniform size starts equal to the digit size, so switching uniformText on does not
        // change the digits.
        style.uniformTextSize = style.textSize;
        // At a density of 2.0, 64dp rounds to 128 px and 28dp to 56 px.
        style.buttonSize = px(context, TypedValue.COMPLEX_UNIT_DIP, 64);
        style.showDeleteButton = true;
        style.deleteTintedWithTextColor = true;
        style.deleteButtonColor = primary;
        style.deleteButtonSize = px(context, TypedValue.COMPLEX_UNIT_DIP, 28);
        style.deleteButtonPressedColor = Color.parseColor("#C8C8C8");
        return style;
    }

    /**
     * The result is rounded to the nearest pixel, so 26sp at a scale of 1.5 (39.0) gives 39.
     */
    private static int px(Context context, int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }

    private static int resolveColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        // The final true resolves references, so value holds either a colour int or a resource id.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        // A colour written directly in the theme is used as it is.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A colour resource or colour state list, which textColorPrimary often is, gives its
        // default colour.
        if (value.resourceId != 0) {
            try {
                return context.getResources().getColorStateList(value.resourceId, context.getTheme()).getDefaultColor();
            } catch (RuntimeException e) {
                return fallback;
            }
        }
        return fallback;
    }
}
