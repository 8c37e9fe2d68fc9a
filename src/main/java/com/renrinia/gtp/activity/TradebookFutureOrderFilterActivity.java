/*
 * Lets the user filter future orders in a trade book by status and date range, then returns the
 * choice to the caller. The incoming "status", "startDate" and "endDate" extras pre-check the
 * boxes and pre-fill the date labels. Two midnight-aligned Calendars hold the chosen start and end
 * days: they seed each DatePickerDialog and are compared when Apply is pressed. Apply returns the
 * checked statuses as one space-separated string plus the two date texts with RESULT_OK. Reset
 * clears the form and marks the result cancelled without closing the screen.
 */
package com.renrinia.gtp.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TradebookFutureOrderFilterActivity extends BaseActivity {

    /**
     * Built up by Apply from the checked boxes and then sent back as the "status" extra.
     */
    String status = "";
    /**
     * Start and end days at midnight, read both by the date dialogs and by the Apply range check.
     */
    Calendar startDateCalendar,endDateCalendar;
    Date sDate,eDate;
    Calendar calendarNow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_future_order_filter);
        calendarNow = Calendar.getInstance();
        Intent intent = getIntent();
        String startVal = intent.getStringExtra("status");
        final String startDate = intent.getStringExtra("startDate");
        final String endDate = intent.getStringExtra("endDate");
        Button btnApply = (Button) findViewById(R.id.btn_apply);
        Button btnReset = (Button) findViewById(R.id.btn_reset);
        ImageView imgClose = (ImageView)findViewById(R.id.ico_close);

        final CheckBox cbQueued = (CheckBox) findViewById(R.id.cb_queued);
        final CheckBox cbExpired = (CheckBox) findViewById(R.id.cb_expired);
        final CheckBox cbMatched = (CheckBox) findViewById(R.id.cb_matched);
        final CheckBox cbCancelled = (CheckBox) findViewById(R.id.cb_cancelled);
        final CheckBox cbPushed = (CheckBox) findViewById(R.id.cb_pushed);

        // Matching is by substring, so order and separators in the incoming text don't matter;
        // "Cancelled Queued" checks exactly those two boxes.
        if(startVal.contains("Queued")){
            cbQueued.setChecked(true);
        }
        if(startVal.contains("Expired")){
            cbExpired.setChecked(true);
        }
        if(startVal.contains("Matched")){
            cbMatched.setChecked(true);
        }
        if(startVal.contains("Cancelled")){
            cbCancelled.setChecked(true);
        }
        if(startVal.contains("Pushed")){
            cbPushed.setChecked(true);
        }

        final TextView tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        final TextView tvEndDate = (TextView) findViewById(R.id.tv_end_date);

        //init hint(current date) for date
        tvStartDate.setHint(calendarNow.get(Calendar.YEAR)+"-"+String.format("%02d",(calendarNow.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendarNow.get(Calendar.DAY_OF_MONTH)));
        // Both hints show today as yyyy-MM-dd; Calendar.MONTH counts from 0, so March (2) becomes
        // "03" after the +1.
        tvEndDate.setHint(calendarNow.get(Calendar.YEAR)+"-"+String.format("%02d",(calendarNow.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendarNow.get(Calendar.DAY_OF_MONTH)));

        // Clearing the time of day lets Apply compare whole days; if no date is picked, both
        // calendars hold the same midnight and pass the check.
        startDateCalendar = Calendar.getInstance();
        startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);  // set hour to 00

        startDateCalendar.set(Calendar.MINUTE, 0);  // set minutes to 00
        startDateCalendar.set(Calendar.SECOND, 0);  // set seconds to 00
        startDateCalendar.set(Calendar.MILLISECOND, 0);
        endDateCalendar = Calendar.getInstance();

//set hour to start of day
        endDateCalendar.set(Calendar.HOUR_OF_DAY, 0);  // set hour to 00
// set minutes to start of hour
        endDateCalendar.set(Calendar.MINUTE, 0);  // set minutes to 00
        endDateCalendar.set(Calendar.SECOND, 0);  // set seconds to 00
        endDateCalendar.set(Calendar.MILLISECOND, 0);

        final DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's zero-based month goes straight into Calendar.MONTH and only the
                // label adds 1. Milliseconds were zeroed at creation and are never set to anything
                // else, so they stay 0.
                startDateCalendar.set(Calendar.YEAR, year);
                startDateCalendar.set(Calendar.MONTH, monthOfYear);
                startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);  // set hour to 00
                startDateCalendar.set(Calendar.MINUTE, 0);  // set minutes to 00
                startDateCalendar.set(Calendar.SECOND, 0);  // set seconds to 00
                tvStartDate.setText(year+"-"+String.format("%02d",(monthOfYear+1))+"-"+String.format("%02d",dayOfMonth));
            }
        };

        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the currently held start day, which is today, the passed-in
                // date or the last pick.
                new DatePickerDialog(TradebookFutureOrderFilterActivity.this, startDateListener, startDateCalendar
                        .get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH),
                        startDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                endDateCalendar.set(Calendar.YEAR, year);
                endDateCalendar.set(Calendar.MONTH, monthOfYear);
                endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                endDateCalendar.set(Calendar.HOUR_OF_DAY, 0);  // set hour to 00
                endDateCalendar.set(Calendar.MINUTE, 0);  // set minutes to 00
                endDateCalendar.set(Calendar.SECOND, 0);  // set seconds to 00
                tvEndDate.setText(year+"-"+String.format("%02d",(monthOfYear+1))+"-"+String.format("%02d",dayOfMonth));
            }
        };

        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(TradebookFutureOrderFilterActivity.this, endDateListener, endDateCalendar
                        .get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH),
                        endDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Same yyyy-MM-dd pattern as the labels, so a date returned by Apply parses the next time
        // this screen is opened.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        try{
            // On a ParseException the label stays empty with today's hint and the calendar keeps
            // today at midnight.
            sDate = format.parse(startDate);
            startDateCalendar.setTime(sDate);
            tvStartDate.setText(startDate);
        }catch (ParseException e){
            Logger.e("sDate parse ex",e.getMessage());
        }
        try{
            eDate = format.parse(endDate);
            endDateCalendar.setTime(eDate);
            tvEndDate.setText(endDate);
        }catch (ParseException e){
            Logger.e("eDate parse ex",e.getMessage());
        }


        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The range is checked only when both labels have text; if either is empty, the
                // dates are returned without comparison.
                if(tvStartDate.getText().toString().trim().length()>0 && tvEndDate.getText().toString().trim().length()>0){
                    Logger.e("sDate:"+ startDateCalendar.getTime(), "eDate:"+ endDateCalendar.getTime());
                    Logger.e("sDate 11111:"+startDateCalendar.getTime().getTime(),"eDate 22222:"+ endDateCalendar.getTime().getTime());
                    // Rejects only a start strictly later than the end; the same day passes, while
                    // a start one day after the end shows the toast and returns before status is
                    // touched.
                    if(startDateCalendar.getTime().getTime()!= endDateCalendar.getTime().getTime() && !startDateCalendar.getTime().before(endDateCalendar.getTime())){
                        AlertUtils.showToast(getApplicationContext(),"End date must be after start date");
                        return;
                    }
                }

                // Names are added in a fixed order and only "Cancelled" has no leading space. For
                // example, Matched plus Queued gives " Matched Queued", which the substring
                // matching on reopen still reads correctly.
                if(cbCancelled.isChecked()){
                    status+="Cancelled";
                }
                if(cbMatched.isChecked()){
                    status+=" Matched";
                }
                if(cbExpired.isChecked()){
                    status+=" Expired";
                }
                if(cbPushed.isChecked()){
                    status+=" Pushed";
                }
                if(cbQueued.isChecked()){
                    status+=" Queued";
                }

                Intent intent = new Intent();
                intent.putExtra("status",status);
                // The trimmed label texts are sent, so an unset date comes back as an empty
                // string.
                intent.putExtra("startDate",tvStartDate.getText().toString().trim());
                intent.putExtra("endDate",tvEndDate.getText().toString().trim());
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        //onclick btnReset
        btnReset.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Only the boxes and labels are cleared. The result becomes RESULT_CANCELED, which
                // is what the caller gets unless Apply is pressed afterwards.
                cbCancelled.setChecked(false);
                cbExpired.setChecked(false);
                cbMatched.setChecked(false);
                cbPushed.setChecked(false);
                cbQueued.setChecked(false);
                tvStartDate.setText("");
                tvStartDate.setHint(calendarNow.get(Calendar.YEAR)+"-"+String.format("%02d",(calendarNow.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendarNow.get(Calendar.DAY_OF_MONTH)));
                tvEndDate.setText("");
                tvEndDate.setHint(calendarNow.get(Calendar.YEAR)+"-"+String.format("%02d",(calendarNow.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendarNow.get(Calendar.DAY_OF_MONTH)));
                setResult(RESULT_CANCELED);
            }
        });

        //onclick imgClose
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes with whatever result is set at that point: the default cancelled result,
                // or the one set by Reset.
                finish();
            }
        });
    }
}
