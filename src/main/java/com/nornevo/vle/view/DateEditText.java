/*
 * A date field that is picked, not typed: the keyboard is disabled, a tap on the text opens a
 * DatePickerDialog, and a tap on the clear icon at the right edge empties the field. The chosen
 * day is kept in the calendar field at midnight and shown as "dd MMM yyyy". setDate, the picker's
 * listener and the clear tap all write it, and getDateString reads it. Optional limits from
 * setLimit are checked by checkRange when a day is picked, and a rejected day raises an alert
 * whose OK button reopens the picker. A text watcher shows the clear icon only while there is
 * text.
 */
package com.nornevo.vle.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.nornevo.vle.data.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateEditText extends EditText implements View.OnClickListener {

    /**
     * Shared by init, the touch handler and handleClearButton; it is drawn only while the field
     * has text.
     */
    private Drawable imgCloseButton =  getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
    private Date minAcceptableDate;
    private Date maxAcceptableDate;
    private Context context;
    private Calendar calendar = null;

    public DateEditText(Context context) {
        super(context);
        init(context);
    }

    public DateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    
    private void init(Context context) {
        // setCompoundDrawables draws a drawable only within its bounds, so they are set here once
        // from its intrinsic size before handleClearButton places it.
        imgCloseButton.setBounds(0, 0, imgCloseButton.getIntrinsicWidth(), imgCloseButton.getIntrinsicHeight());
        this.context = context;
        // TYPE_NULL keeps the soft keyboard from opening, leaving the picker and setDate to fill
        // the field.
        setInputType(InputType.TYPE_NULL);
        setTextSize(16);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The icon is hit-tested by x alone. On a 500 px field with 10 px right padding
                // and a 48 px icon, a release past x = 442 clears the field, one before it opens
                // the picker, and a release at exactly 442 does neither.
                int imgCloseButtonStartX = getWidth() - getPaddingRight() - imgCloseButton.getIntrinsicWidth();
                if(event.getAction() == MotionEvent.ACTION_UP && event.getX() > imgCloseButtonStartX) {
                    // Clearing the calendar also makes the next picker open on today.
                    setCalendar(null);
                    setText("");
                    handleClearButton();
                }
                if(event.getAction() == MotionEvent.ACTION_UP && event.getX() < imgCloseButtonStartX) {
                    try {
                        DateEditText.this.onCreateDialog(context).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    
    


    /**
     * Only the right-hand slot changes; the left, top and bottom drawables are passed back
     * unchanged.
     */
    void handleClearButton() {
        if(getText().toString().equals(""))
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], null,
                    getCompoundDrawables()[3]);
        else 
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], imgCloseButton,
                    getCompoundDrawables()[3]);
    }

    public void onClick(View v) {
    }

    protected Dialog onCreateDialog(Context context) {
        // With no stored date, a calendar for today at midnight is created and kept in the field,
        // so calendar is no longer null once the picker has been opened, even if the pick is
        // cancelled.
        if(calendar == null) {
            Log.i("DateLimit", "Calendar is null");
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 00);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);
            calendar.set(Calendar.MILLISECOND, 00);
        }
        Log.i("DateLimit", "1" + new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime()));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog dialog = new DatePickerDialog(context, mDateSetListener, year, month, day);
        // The negative button's listener is empty; the dialog dismisses itself when a button is
        // pressed.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return dialog;
    }

    public Calendar getCalendar() {
        return calendar;
    }
    
    public void setCalendar(Calendar calendar){
        this.calendar = calendar;     
    }

    /**
     * A null date is ignored and the current text and calendar stay. Otherwise the stored calendar
     * keeps the date's time of day, which the picker ignores because it reads only day, month and
     * year.
     */
    public void setDate(Date date)
    {
        if(date != null) {
            SimpleDateFormat sdfUser = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            setText(sdfUser.format(date));
            this.setError(null);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            setCalendar(calendar);
        }
    }

    /**
     * Formats the stored calendar with the caller's pattern in US locale. If no date was picked,
     * set or defaulted by opening the picker, calendar is null and this throws
     * NullPointerException.
     */
    public String getDateString(String format) throws Exception {
        SimpleDateFormat sdfUser = new SimpleDateFormat(format, Locale.US);
        return sdfUser.format(calendar.getTime());
    }
    
    /**
     * Either limit may be null; the listener skips checkRange only when both are null.
     */
    public void setLimit(Date minDate, Date maxDate) {
        this.minAcceptableDate = minDate;
        this.maxAcceptableDate = maxDate;
    }

    public Date getMinAcceptableDate() {
        return minAcceptableDate;
    }

    public Date getMaxAcceptableDate() {
        return maxAcceptableDate;
    }


    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Every onDateSet is handled: on SDK 21 and later it is called once a pick.
        SimpleDateFormat sdfUser = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        // Builds the picked day at midnight so that it compares cleanly with the limits, which
        // checkRange also zeroes.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            {
                Log.i("CEMS", "OnDateSet");
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, monthOfYear);
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selectedDate.set(Calendar.HOUR_OF_DAY, 00);
                selectedDate.set(Calendar.MINUTE, 00);
                selectedDate.set(Calendar.SECOND, 00);
                selectedDate.set(Calendar.MILLISECOND, 00);
                if(minAcceptableDate == null && maxAcceptableDate == null) {
                    setCalendar(selectedDate);
                    updateDisplay(selectedDate);
                } else if (checkRange(selectedDate)) {
                    setCalendar(selectedDate);
                    updateDisplay(selectedDate);
                } else {
                    // The text starts with a space and names only the limits that exist. Both
                    // limits give a between sentence ending in a full stop, max alone gives a
                    // before sentence, and min alone gives an equal-or-after sentence.
                    String message = "";
                    SimpleDateFormat commonDateFormat = new SimpleDateFormat("dd MMM yyyy");
                    if(minAcceptableDate != null && maxAcceptableDate != null) {
                        message += " Should be between " + commonDateFormat.format(minAcceptableDate);
                        message += " and " + commonDateFormat.format(maxAcceptableDate) + ".";
                    }
                    if(minAcceptableDate == null && maxAcceptableDate != null) {
                        message += " Should be before " + commonDateFormat.format(maxAcceptableDate);
                    } else if (minAcceptableDate != null && maxAcceptableDate == null) {
                        message += " Should be equal or after " + commonDateFormat.format(minAcceptableDate);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Date out of range").setMessage(message).setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK reopens the picker on the last accepted date, or on today if
                            // there is none, so the user can pick again.
                            onCreateDialog(context).show();
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }
        
        // updates the date in the TextView
        private void updateDisplay(Calendar c) {
            setText(sdfUser.format(c.getTime()));
            DateEditText.this.setError(null);
        }
    };

    /**
     * Only whole days count, since both limits are zeroed to midnight like the picked day. With
     * both limits, either end day passes through DataUtil.isDateEqual, and so does any day
     * strictly between them. With max alone the test is strict: a pick on the max day equals max
     * at midnight, so before() is false and the pick fails. With min alone the min day passes
     * through equals. With no limits it returns false, but the listener does not call it in that
     * case.
     */
    public boolean checkRange(Calendar selectedDate) {
        boolean didPass = true;
        Calendar minCalendarDate = Calendar.getInstance();
        Calendar maxCalendarDate = Calendar.getInstance();
        if(minAcceptableDate != null && maxAcceptableDate != null) {
            minCalendarDate.setTime(minAcceptableDate);
            maxCalendarDate.setTime(maxAcceptableDate);
            setZeroTime(maxCalendarDate);
            setZeroTime(minCalendarDate);
            if(DataUtil.isDateEqual(selectedDate, minCalendarDate) || DataUtil.isDateEqual(selectedDate, maxCalendarDate)) {
                didPass = true;
            } else if (selectedDate.before(maxCalendarDate) && selectedDate.after(minCalendarDate)) {
                didPass = true;
            } else { // neither max or min condition met. .: false
                didPass = false;
            }
        } else if (minAcceptableDate == null && maxAcceptableDate != null) {
            maxCalendarDate.setTime(maxAcceptableDate);
            setZeroTime(maxCalendarDate);
            if(selectedDate.before(maxCalendarDate))
                didPass = true;
            else 
                didPass = false;
        } else if (minAcceptableDate != null && maxAcceptableDate == null) {
            minCalendarDate.setTime(minAcceptableDate);
            setZeroTime(minCalendarDate);
        
            if (selectedDate.after(minCalendarDate) || selectedDate.equals(minCalendarDate)) {
                didPass = true;
            } else 
                didPass = false;
        } else {
            didPass = false;
        }
        return didPass;
    }

    /**
     * Sets the time to midnight on the calendar's own date, in place; a null calendar is left
     * alone.
     */
    private static void setZeroTime(Calendar calendar) {
        if(calendar != null) {
            calendar.set(Calendar.HOUR_OF_DAY, 00);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);
            calendar.set(Calendar.MILLISECOND, 00);
        }
    }
}
