/*
 * Drives a PIN keypad grid in a RecyclerView. The constructor turns the digits 1–9 and 0 into an
 * 11-slot array with a blank slot at index 9, and the adapter adds one more position after it for
 * the delete key. onCreateViewHolder picks a digit or delete layout from getItemViewType, and
 * onBindViewHolder styles each cell from the shared PinKeypadStyle in settings. Digit presses
 * reach digitListener through the digit stored in each button's tag, while delete taps and long
 * taps reach deleteListener. The owner must set settings before delete holders are built and keep
 * filledCount current so the delete icon shows only once something is entered.
 */
package com.quarelia.filex.Vault;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalvivan.PinKeypadStyle;

import com.quarelia.filex.R;

public final class PinKeypadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Styling read on every bind. Digit cells keep their layout defaults when it is null, but the
     * delete holder constructor and the delete binding read it directly, so it has to be assigned
     * before the adapter creates its last row.
     */
    public PinKeypadStyle settings;
    /**
     * Key value for each grid position after insertBlankSlot: 1–9 at positions 0–8, -1 at 9 and 0
     * at 10.
     */
    public int[] digits;
    /**
     * Count of PIN digits entered so far, kept by the owner. The delete icon is shown only while
     * it is above zero, and a change takes effect on the next bind of the last position.
     */
    public int filledCount;
    public DigitListener digitListener;
    public DeleteListener deleteListener;

    public PinKeypadAdapter(Context context) {
        this.context = context;
        digits = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
        // With the ten digits above this yields {1,2,3,4,5,6,7,8,9,-1,0}, so 0 sits centred under
        // 8 in a three-column grid.
        digits = insertBlankSlot(digits);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Positions 0–10 use view type 0, so the blank slot is bound here as well and has to be
        // hidden explicitly.
        if (viewHolder.getItemViewType() == 0) {
            DigitViewHolder holder = (DigitViewHolder) viewHolder;
            // position 9 is the blank slot
            if (position == 9) {
                // The blank slot keeps its cell in the grid but shows nothing and gets no tag, so
                // it cannot be pressed.
                holder.digitButton.setVisibility(View.GONE);
                holder.numberText.setVisibility(View.GONE);
                holder.lettersText.setVisibility(View.GONE);
            } else {
                holder.numberText.setText(String.valueOf(digits[position]));
                // Visibility is set back explicitly because a recycled holder may have been the
                // blank slot before.
                holder.numberText.setVisibility(View.VISIBLE);
                holder.digitButton.setVisibility(View.VISIBLE);
                // The boxed digit is read back by the click listener in DigitViewHolder, so the
                // tag must always be an Integer.
                holder.digitButton.setTag(digits[position]);
            }
            if (settings != null) {
                if (settings.uniformText) {
                    holder.numberText.setTextColor(settings.uniformTextColor);
                    holder.lettersText.setTextColor(settings.uniformTextColor);
                    // Sizes from the style are pixel values, hence the explicit COMPLEX_UNIT_PX
                    // unit.
                    holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.uniformTextSize);
                    holder.lettersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.uniformTextSize);
                } else {
                    holder.numberText.setTextColor(settings.textColor);
                    holder.lettersText.setTextColor(settings.lettersTextColor);
                    holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize);
                    holder.lettersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.lettersTextSize);
                }
                if (settings.showLetters) {
                    holder.lettersText.setVisibility(View.VISIBLE);
                    // When letters are shown, these fixed sizes (in the default scaled-pixel unit)
                    // and the grey letter colour replace the values applied just above.
                    holder.numberText.setTextSize(26);
                    holder.lettersText.setTextSize(12);
                    holder.lettersText.setTextColor(Color.parseColor("#C2C2C2"));
                    if (position != 9) {
                        switch (digits[position]) {
                            case 0:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_zero_text));
                                break;
                            case 1:
                                // INVISIBLE rather than GONE keeps the letter row's space, so key
                                // 1 stays the same height as the keys with letters.
                                holder.lettersText.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_two_text));
                                break;
                            case 3:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_three_text));
                                break;
                            case 4:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_four_text));
                                break;
                            case 5:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_five_text));
                                break;
                            case 6:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_six_text));
                                break;
                            case 7:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_seven_text));
                                break;
                            case 8:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_eight_text));
                                break;
                            case 9:
                                holder.lettersText.setText(context.getResources().getString(R.string.button_nine_text));
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (settings.numbersBold) {
                    holder.numberText.setTypeface(null, Typeface.BOLD);
                }
                if (settings.lettersBold) {
                    holder.lettersText.setTypeface(null, Typeface.BOLD);
                }
                if (settings.buttonBackground != null) {
                    holder.digitButton.setBackground(settings.buttonBackground);
                }
                // Each bind replaces the button's layout params with a square of
                // settings.buttonSize pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(settings.buttonSize, settings.buttonSize);
                holder.digitButton.setLayoutParams(params);
            }
        } else if (viewHolder.getItemViewType() == 1) {
            DeleteViewHolder deleteViewHolder = (DeleteViewHolder) viewHolder;
            // The delete key appears only when the style allows it and at least one digit has been
            // entered; otherwise the icon is GONE.
            if (settings.showDeleteButton && filledCount > 0) {
                deleteViewHolder.deleteIcon.setVisibility(View.VISIBLE);
                if (settings.deleteButtonDrawable != null) {
                    deleteViewHolder.deleteIcon.setImageDrawable(settings.deleteButtonDrawable);
                }
                if (settings.deleteTintedWithTextColor) {
                    // The icon takes either the number text colour or the dedicated delete colour,
                    // blended with SRC_ATOP so only its opaque pixels are tinted.
                    deleteViewHolder.deleteIcon.setColorFilter(settings.textColor, PorterDuff.Mode.SRC_ATOP);
                } else {
                    deleteViewHolder.deleteIcon.setColorFilter(settings.deleteButtonColor, PorterDuff.Mode.SRC_ATOP);
                }
                // The icon, not the surrounding button, is sized to a square of deleteButtonSize
                // pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(settings.deleteButtonSize, settings.deleteButtonSize);
                deleteViewHolder.deleteIcon.setLayoutParams(params);
            } else {
                deleteViewHolder.deleteIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.layout_number_item, viewGroup, false);
            viewHolder = new DigitViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.layout_delete_item, viewGroup, false);
            viewHolder = new DeleteViewHolder(view);
        }
        return viewHolder;
    }

    // Inserts an empty slot (-1) before the last digit.
    public final int[] insertBlankSlot(int[] digits) {
        // Copies the first nine entries unchanged; at i = 9 it writes -1 and shifts the tenth
        // entry to index 10. With a ten-entry input, the else branch runs only once.
        int[] newDigits = new int[digits.length + 1];

        for(int i = 0; i < digits.length; ++i) {
            if (i < 9) {
                newDigits[i] = digits[i];
            } else {
                newDigits[i] = -1;
                newDigits[i + 1] = digits[i];
            }
        }

        return newDigits;
    }

    @Override
    public final int getItemCount() {
        // One more than the slot array for the trailing delete key: 11 slots give 12 items.
        return digits.length + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last position, 11 with the default digits, is the delete key (type 1); every
        // other position is a digit cell (type 0).
        return position == getItemCount() - 1 ? 1 : 0;
    }

    public final class DigitViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout digitButton;
        public TextView numberText;
        public TextView lettersText;

        public DigitViewHolder(View itemView) {
            super(itemView);
            this.digitButton = itemView.findViewById(R.id.button);
            this.numberText = itemView.findViewById(R.id.number);
            this.lettersText = itemView.findViewById(R.id.letters);
            // The listener is attached once per holder and reads the digit from the tag at click
            // time, so it stays correct when the holder is rebound to another position.
            this.digitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (PinKeypadAdapter.this.digitListener != null) {
                        // Unboxes the Integer stored by onBindViewHolder.
                        int digit = (Integer) view.getTag();
                        PinKeypadAdapter.this.digitListener.onDigitPress(digit);
                    }
                }
            });
        }
    }


    public final class DeleteViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout deleteButton;
        public ImageView deleteIcon;

        public DeleteViewHolder(View itemView) {
            super(itemView);
            this.deleteButton = itemView.findViewById(R.id.button);
            this.deleteIcon = itemView.findViewById(R.id.buttonImage);
            // Listeners are attached only if the style enables the delete key when the holder is
            // created; enabling it later does not add them to holders that already exist.
            if (settings.showDeleteButton) {
                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (PinKeypadAdapter.this.deleteListener != null) {
                            PinKeypadAdapter.this.deleteListener.onDeletePress();
                        }

                    }
                });
                // Returning true consumes the long press, so a plain onDeletePress does not follow
                // it.
                this.deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View view) {
                        if (PinKeypadAdapter.this.deleteListener != null) {
                            PinKeypadAdapter.this.deleteListener.onDeleteLongPress();
                        }

                        return true;
                    }
                });
                this.deleteButton.setOnTouchListener(new View.OnTouchListener() {
                    // Button rectangle in parent coordinates, captured on press and used by later
                    // move events.
                    public Rect bounds;

                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        // Action 0 is ACTION_DOWN: the icon takes the pressed colour and the
                        // button bounds are recorded.
                        if (event.getAction() == 0) {
                            DeleteViewHolder.this.deleteIcon.setColorFilter(DeleteViewHolder.this.outer().settings.deleteButtonPressedColor);
                            this.bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        }

                        // Action 1 is ACTION_UP: the icon returns to its normal look, untinted
                        // when tinting follows the text colour, otherwise the delete colour.
                        if (event.getAction() == 1) {
                            if (DeleteViewHolder.this.outer().settings.deleteTintedWithTextColor) {
                                DeleteViewHolder.this.deleteIcon.clearColorFilter();
                            } else {
                                DeleteViewHolder.this.deleteIcon.setColorFilter(DeleteViewHolder.this.outer().settings.deleteButtonColor, PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        // finger moved outside the button
                        if (event.getAction() == 2 && !this.bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            // Action 2 is ACTION_MOVE. Event coordinates are local to the view, so
                            // the view's left and top are added before comparing with the
                            // parent-based bounds; e.g. left 100 and x 130 give 230, outside
                            // bounds of 100–200, so the pressed tint is removed.
                            if (DeleteViewHolder.this.outer().settings.deleteTintedWithTextColor) {
                                DeleteViewHolder.this.deleteIcon.clearColorFilter();
                            } else {
                                DeleteViewHolder.this.deleteIcon.setColorFilter(DeleteViewHolder.this.outer().settings.deleteButtonColor, PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        // Returning false leaves the event unconsumed, so the click and long-click
                        // listeners above still fire.
                        return false;
                    }
                });
            }

        }

        /**
         * Gives the nested touch listener access to the adapter's settings.
         */
        final PinKeypadAdapter outer() {
            return PinKeypadAdapter.this;
        }
    }

    /**
     * Receives the value of a pressed digit key, 0–9.
     */
    public interface DigitListener {
        void onDigitPress(int digit);
    }

    /**
     * Receives a short press and a long press of the delete key as separate calls.
     */
    public interface DeleteListener {
        void onDeletePress();

        void onDeleteLongPress();
    }
}
