package picker;

import java.util.Date;

/**
 * A screen that holds a schedule date and time set by DatePickerFragment and TimePickerFragment.
 */
public interface DateTimeHolder {
    void showScheduleDate(Date date);

    /**
     * The time arrives as separate hour, minute and second values, not as a Date.
     */
    void showScheduleTime(int hour, int minute, int second);
}
