/*
 * Builds the dialog in code: five NumberPickers in a row above an OK button. Year and month
 * changes call fixDays to cap the day column at that month's length. show() seeds the columns from
 * a clamped time, and OK reads them back through selected(), which clamps again before formatting.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date(-time) picker dialog: year, month, day and, after showSpecificTime(true), hour and minute.
 * The chosen time, kept between the start and end given to the constructor, is passed to the
 * ResultHandler formatted with the constructor's format.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Dialog dialog;
    private final NumberPicker year, month, day, hour, minute;

    /** startDate and endDate may be "yyyy-MM-dd HH:mm" or "yyyy-MM-dd". */
    public CustomDatePicker(Context context, final ResultHandler resultHandler, String startDate,
                            String endDate, final String format) {
        // Unreadable bounds fall back to the current time through parse.
        start.setTime(parse(startDate));
        end.setTime(parse(endDate));
        dialog = new Dialog(context);
        LinearLayout pickers = new LinearLayout(context);
        // Only the year range comes from the bounds; the other columns keep full fixed ranges, so
        // out-of-range picks are caught by clamp.
        year = addPicker(pickers, start.get(Calendar.YEAR), end.get(Calendar.YEAR));
        month = addPicker(pickers, 1, 12);
        day = addPicker(pickers, 1, 31);
        hour = addPicker(pickers, 0, 23);
        minute = addPicker(pickers, 0, 59);
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fixDays();
            }
        };
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);
        showSpecificTime(false);

        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The format is applied in the default locale.
                resultHandler.handle(new SimpleDateFormat(format).format(selected()));
            }
        });
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pickers);
        root.addView(ok);
        dialog.setContentView(root);
    }

    private static NumberPicker addPicker(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        parent.addView(picker);
        return picker;
    }

    private static Date parse(String time) {
        // The longer pattern comes first because parse(String) only needs a leading match, so
        // "yyyy-MM-dd" would accept a date-time text and drop its time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(time);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return new Date();
    }

    private void fixDays() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field; Calendar months are 0-based, hence the minus one. Month 2
        // gives 29 in a leap year, otherwise 28.
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        // NumberPicker lowers the current day if it exceeds the new maximum.
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Date selected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // With the time columns hidden, the result is midnight of the chosen day before clamping.
        boolean time = hour.getVisibility() == View.VISIBLE;
        c.set(year.getValue(), month.getValue() - 1, day.getValue(),
                time ? hour.getValue() : 0, time ? minute.getValue() : 0);
        return clamp(c).getTime();
    }

    private Calendar clamp(Calendar c) {
        // Returns the bound itself when out of range, so a pick earlier than start yields start's
        // exact time, including its hour and minute.
        return c.before(start) ? start : c.after(end) ? end : c;
    }

    /** Opens the dialog at time (a date or date-time text; anything else opens at now). */
    public void show(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(time));
        c = clamp(c);
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        // The day maximum is fixed first, so a day valid in the chosen month is not cut by a stale
        // maximum.
        fixDays();
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        // Set even when hidden, so showing the time columns later shows the seeded time.
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        minute.setValue(c.get(Calendar.MINUTE));
        dialog.show();
    }

    /** Shows or hides the hour and minute columns. */
    public void showSpecificTime(boolean show) {
        hour.setVisibility(show ? View.VISIBLE : View.GONE);
        minute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Lets every column wrap around from its last value to its first. */
    public void setIsLoop(boolean loop) {
        for (NumberPicker p : new NumberPicker[]{year, month, day, hour, minute}) {
            p.setWrapSelectorWheel(loop);
        }
    }
}
