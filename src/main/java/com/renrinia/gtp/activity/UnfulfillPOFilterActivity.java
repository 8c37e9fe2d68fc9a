/*
 * Lets the user choose filter and sort options for a product list passed in by the caller, and
 * sends those choices back as result extras. onCreate reads the product list and any earlier
 * choices from the launching Intent. It wires a product RecyclerView, two date pickers, an aging
 * spinner and three collapsible sort sections, then restores the earlier choices into those views
 * as its last step. The views hold the state: date text, checkbox states, spinner position and
 * which tick images are visible. The apply button reads them back, checks the date range and
 * finishes with RESULT_OK, while reset clears the views without closing.
 */
package com.renrinia.gtp.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.adapter.ProductAdapter;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.model.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every listener is an anonymous class built in onCreate over its final locals, so the fields
 * below are only the views and calendars those listeners share.
 */
public class UnfulfillPOFilterActivity extends BaseActivity {
    ProductAdapter productAdapter;
    ArrayList<Product> producLists;
    TextView tvProductError;
    RecyclerView rvProductListings;
    /**
     * Sort codes written to the "shortPo", "shortUnfulfill" and "short1_2" result extras and read
     * back from the same keys on the next launch; NONE is also what an absent key reads as.
     */
    public static final int NONE = 0;
    public static final int HIGH_TO_LOW = 1;
    public static final int LOW_TO_HIGH = 2;
    /**
     * Two ticks per sort section: tick1/tick2 for the first, tick3/tick4 the second, tick5/tick6
     * the third; the odd one of each pair means low to high, the even one high to low, and their
     * visibility is the only record of the chosen sort.
     */
    ImageView tick1, tick2, tick3, tick4, tick5, tick6;
    /**
     * calendarNow only feeds the today hint, while startDateCalendar and endDateCalendar hold the
     * picked days that apply compares and that each picker opens on.
     */
    Calendar calendarNow, startDateCalendar, endDateCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_unfulfilled_po_filter);
        calendarNow = Calendar.getInstance();
        final Button btnApply = (Button) findViewById(R.id.btn_apply);
        final Button btnReset = (Button) findViewById(R.id.btn_reset);

        ImageView icoClose = (ImageView) findViewById(R.id.ico_close);
        rvProductListings = (RecyclerView) findViewById(R.id.rv_product_lists);
        tvProductError = (TextView) findViewById(R.id.tv_product_error);

        Intent intent = getIntent();
        // The same list reference is given to the adapter, cleared by reset and put back into the
        // result, so selection flags set on these products travel back to the caller.
        producLists = (ArrayList<Product>) intent.getSerializableExtra("productList");
        LinearLayoutManager manager = new LinearLayoutManager(UnfulfillPOFilterActivity.this);
        rvProductListings.setLayoutManager(manager);
        productAdapter = new ProductAdapter(UnfulfillPOFilterActivity.this, producLists);
        rvProductListings.setAdapter(productAdapter);
        // The list is shown and the error text hidden for any list, including an empty one.
        rvProductListings.setVisibility(View.VISIBLE);
        tvProductError.setVisibility(View.GONE);
        final CheckBox cbJList = (CheckBox) findViewById(R.id.cb_j_list);
        final CheckBox cbBList = (CheckBox) findViewById(R.id.cb_b_list);

        //Date
        final TextView tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        final TextView tvExpiryDate = (TextView) findViewById(R.id.tv_end_date);

        // The hint shows today as yyyy-MM-dd, adding 1 because Calendar months start at 0, so
        // MONTH 2 prints "03"; only the hint is set, so the text stays empty until a day is picked
        // and apply treats the field as unset.
        tvStartDate.setHint(calendarNow.get(Calendar.YEAR) + "-" + String.format("%02d", calendarNow.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", calendarNow.get(Calendar.DAY_OF_MONTH)));
        tvExpiryDate.setHint(calendarNow.get(Calendar.YEAR) + "-" + String.format("%02d", calendarNow.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", calendarNow.get(Calendar.DAY_OF_MONTH)));

        // Both calendars hold today at midnight, and a picked day keeps midnight, so only the day
        // is compared.
        startDateCalendar = Calendar.getInstance();
        startDateCalendar.set(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DATE), 0, 0, 0);
        startDateCalendar.set(Calendar.MILLISECOND, 0);
        // Cloned rather than shared so that picking an end day does not also move the start day.
        endDateCalendar = (Calendar) startDateCalendar.clone();

        final DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePicker months are also zero-based, so monthOfYear goes into the calendar
                // unchanged and only the shown text adds 1.
                startDateCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                startDateCalendar.set(Calendar.MILLISECOND, 0);

                tvStartDate.setText(year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
            }

        };
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's current day: today, the restored start date,
                // or the last pick.
                new DatePickerDialog(UnfulfillPOFilterActivity.this, startDate, startDateCalendar
                        .get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH), startDateCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        final DatePickerDialog.OnDateSetListener expiryDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                endDateCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                endDateCalendar.set(Calendar.MILLISECOND, 0);
                tvExpiryDate.setText(year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
            }

        };
        tvExpiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the start picker but on endDateCalendar, so each picker remembers its
                // own day.
                new DatePickerDialog(UnfulfillPOFilterActivity.this, expiryDate, endDateCalendar
                        .get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH), endDateCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final Spinner spAging = (Spinner) findViewById(R.id.sp_aging);
        // The spinner lists the agingArray resource; its selected position, not its text, is what
        // apply returns and what the restore step sets.
        String[] stringArray = getResources().getStringArray(R.array.agingArray);
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(UnfulfillPOFilterActivity.this, R.layout.layout_textview, stringArray);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAging.setAdapter(stringArrayAdapter);

        final RelativeLayout poQtyLayout = (RelativeLayout) findViewById(R.id.lay_po_qty);
        final RelativeLayout unfulfill1Layout = (RelativeLayout) findViewById(R.id.lay_unfulfill_qty_1);
        final RelativeLayout oneTwoBalanceLayout = (RelativeLayout) findViewById(R.id.lay_one_two_balance);

        final LinearLayout poQtyType = (LinearLayout) findViewById(R.id.po_qty_type);
        final LinearLayout unfulfill1Qtytype = (LinearLayout) findViewById(R.id.unfulfill_1_type);
        final LinearLayout oneTwoBalanceType = (LinearLayout) findViewById(R.id.one_two_balance_type);

        final ImageView btnView = (ImageView) findViewById(R.id.btn_view);
        final ImageView btnView1 = (ImageView) findViewById(R.id.btn_view1);
        final ImageView btnView2 = (ImageView) findViewById(R.id.btn_view2);

        // Each label is looked up inside its own header so the three stay distinct; it shows the
        // chosen sort name while a tick is on.
        final TextView tvSelectedPoQtyType = (TextView) poQtyLayout.findViewById(R.id.selected_poqty_type);
        final TextView tvSelectedUnfulfillQtyType = (TextView) unfulfill1Layout.findViewById(R.id.tv_selected_unfulfillqty_type);
        final TextView tvSelectedOneTwoBalType = (TextView) oneTwoBalanceLayout.findViewById(R.id.tv_selected_one_two_bal_type);

        //Ticks
        tick1 = (ImageView) poQtyType.findViewById(R.id.tick1);
        tick2 = (ImageView) poQtyType.findViewById(R.id.tick2);
        tick3 = (ImageView) unfulfill1Qtytype.findViewById(R.id.tick1);
        tick4 = (ImageView) unfulfill1Qtytype.findViewById(R.id.tick2);
        tick5 = (ImageView) oneTwoBalanceType.findViewById(R.id.tick1);
        tick6 = (ImageView) oneTwoBalanceType.findViewById(R.id.tick2);

        // The header toggles its option panel between GONE and VISIBLE and swaps the arrow image
        // to match.
        poQtyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout lowToHigh = (RelativeLayout) poQtyType.findViewById(R.id.low_to_high);
                RelativeLayout highToLow = (RelativeLayout) poQtyType.findViewById(R.id.high_to_low);

                if (poQtyType.getVisibility() == View.GONE) {
                    btnView.setImageResource(R.drawable.btn_viewless_arrow);
                    poQtyType.setVisibility(View.VISIBLE);
                } else {
                    btnView.setImageResource(R.drawable.btn_viewmore_arrow);
                    poQtyType.setVisibility(View.GONE);
                }

                // setOnClickListener replaces any earlier listener, so clicking the header again
                // does not stack handlers; the two options only get their handlers once the header
                // has been clicked.
                lowToHigh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on an unticked option ticks it, shows its label and unticks the
                        // other option, so at most one of tick1 and tick2 is visible; a tap on the
                        // ticked option clears it and hides the label, going back to no sort.
                        if (tick1.getVisibility() == View.GONE) {
                            tick1.setVisibility(View.VISIBLE);
                            tvSelectedPoQtyType.setText("Low To High");
                            tvSelectedPoQtyType.setVisibility(View.VISIBLE);
                            tick2.setVisibility(View.GONE);
                        } else {
                            tick1.setVisibility(View.GONE);
                            tvSelectedPoQtyType.setVisibility(View.GONE);
                        }
                    }
                });
                highToLow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tick2.getVisibility() == View.GONE) {
                            tick2.setVisibility(View.VISIBLE);
                            tvSelectedPoQtyType.setText("High To Low");
                            tvSelectedPoQtyType.setVisibility(View.VISIBLE);
                            tick1.setVisibility(View.GONE);
                        } else {
                            tick2.setVisibility(View.GONE);
                            tvSelectedPoQtyType.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // Same expand and tick logic as the PO quantity section, using tick3 and tick4 with this
        // section's own label and arrow.
        unfulfill1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout lowToHigh = (RelativeLayout) unfulfill1Qtytype.findViewById(R.id.low_to_high);
                RelativeLayout highToLow = (RelativeLayout) unfulfill1Qtytype.findViewById(R.id.high_to_low);

                if (unfulfill1Qtytype.getVisibility() == View.GONE) {
                    btnView1.setImageResource(R.drawable.btn_viewless_arrow);
                    unfulfill1Qtytype.setVisibility(View.VISIBLE);
                } else {
                    btnView1.setImageResource(R.drawable.btn_viewmore_arrow);
                    unfulfill1Qtytype.setVisibility(View.GONE);
                }

                lowToHigh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tick3.getVisibility() == View.GONE) {
                            tick3.setVisibility(View.VISIBLE);
                            tvSelectedUnfulfillQtyType.setText("Low To High");
                            tvSelectedUnfulfillQtyType.setVisibility(View.VISIBLE);
                            tick4.setVisibility(View.GONE);
                        } else {
                            tick3.setVisibility(View.GONE);
                            tvSelectedUnfulfillQtyType.setVisibility(View.GONE);
                        }
                    }
                });
                highToLow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tick4.getVisibility() == View.GONE) {
                            tick4.setVisibility(View.VISIBLE);
                            tvSelectedUnfulfillQtyType.setText("High To Low");
                            tvSelectedUnfulfillQtyType.setVisibility(View.VISIBLE);
                            tick3.setVisibility(View.GONE);
                        } else {
                            tick4.setVisibility(View.GONE);
                            tvSelectedUnfulfillQtyType.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // Same logic again for the third section, with tick5 and tick6.
        oneTwoBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout lowToHigh = (RelativeLayout) oneTwoBalanceType.findViewById(R.id.low_to_high);
                RelativeLayout highToLow = (RelativeLayout) oneTwoBalanceType.findViewById(R.id.high_to_low);

                if (oneTwoBalanceType.getVisibility() == View.GONE) {
                    btnView2.setImageResource(R.drawable.btn_viewless_arrow);
                    oneTwoBalanceType.setVisibility(View.VISIBLE);
                } else {
                    btnView2.setImageResource(R.drawable.btn_viewmore_arrow);
                    oneTwoBalanceType.setVisibility(View.GONE);
                }

                lowToHigh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tick5.getVisibility() == View.GONE) {
                            tick5.setVisibility(View.VISIBLE);
                            tvSelectedOneTwoBalType.setText("Low To High");
                            tvSelectedOneTwoBalType.setVisibility(View.VISIBLE);
                            tick6.setVisibility(View.GONE);
                        } else {
                            tick5.setVisibility(View.GONE);
                            tvSelectedOneTwoBalType.setVisibility(View.GONE);
                        }
                    }
                });
                highToLow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tick6.getVisibility() == View.GONE) {
                            tick6.setVisibility(View.VISIBLE);
                            tvSelectedOneTwoBalType.setText("High To Low");
                            tvSelectedOneTwoBalType.setVisibility(View.VISIBLE);
                            tick5.setVisibility(View.GONE);
                        } else {
                            tick6.setVisibility(View.GONE);
                            tvSelectedOneTwoBalType.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is only checked when both fields have text; if either is still on its
                // hint, no comparison runs and the empty strings are returned as the dates.
                if (tvStartDate.getText().toString().trim().length() > 0 && tvExpiryDate.getText().toString().trim().length() > 0) {
                    Logger.e("sDate:" + startDateCalendar.getTime(), "eDate:" + endDateCalendar.getTime());
                    // Both calendars sit at midnight, so equal days fail here: picking the same
                    // day for start and end gives equal times, before() is false, and the toast
                    // stops the apply.
                    if (!startDateCalendar.getTime().before(endDateCalendar.getTime())) {
                        AlertUtils.showToast(getApplicationContext(), "End date must be after start date");
                        return;
                    }
                }
                Intent returnIntent = new Intent();
                // The product list goes back as the same object that came in, carrying any
                // selection flags changed on this screen.
                returnIntent.putExtra("productList", producLists);
                returnIntent.putExtra("jList", cbJList.isChecked());
                returnIntent.putExtra("bList", cbBList.isChecked());
                returnIntent.putExtra("startDate", tvStartDate.getText().toString().trim());
                returnIntent.putExtra("endDate", tvExpiryDate.getText().toString().trim());
                returnIntent.putExtra("agingPos", spAging.getSelectedItemPosition());
                // Tick visibility maps to the sort code: the first tick gives LOW_TO_HIGH (2), the
                // second HIGH_TO_LOW (1), and neither gives NONE (0); the other two sections
                // repeat this mapping.
                if (tick1.getVisibility() == View.VISIBLE)
                    returnIntent.putExtra("shortPo", LOW_TO_HIGH);
                else if (tick2.getVisibility() == View.VISIBLE)
                    returnIntent.putExtra("shortPo", HIGH_TO_LOW);
                else
                    returnIntent.putExtra("shortPo", NONE);
                if (tick3.getVisibility() == View.VISIBLE)
                    returnIntent.putExtra("shortUnfulfill", LOW_TO_HIGH);
                else if (tick4.getVisibility() == View.VISIBLE)
                    returnIntent.putExtra("shortUnfulfill", HIGH_TO_LOW);
                else
                    returnIntent.putExtra("shortUnfulfill", NONE);
                if (tick5.getVisibility() == View.VISIBLE)
                    returnIntent.putExtra("short1_2", LOW_TO_HIGH);
                else if (tick6.getVisibility() == View.VISIBLE)
                    returnIntent.putExtra("short1_2", HIGH_TO_LOW);
                else
                    returnIntent.putExtra("short1_2", NONE);
                // The result is set before finish() so the caller receives it in its activity
                // result callback.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every product's selected flag is cleared and the adapter is redrawn, so the rows
                // show as unselected at once.
                for (int i = 0; i < producLists.size(); i++) {
                    producLists.get(i).setSelected(false);
                }
                productAdapter.notifyDataSetChanged();
                //Check boxes
                cbBList.setChecked(false);
                cbJList.setChecked(false);

                tvStartDate.setText("");
                // The hint uses calendarNow from onCreate, so it shows the day the screen opened;
                // startDateCalendar and endDateCalendar are not reset, so the pickers still open
                // on the last chosen days.
                tvStartDate.setHint(calendarNow.get(Calendar.YEAR) + "-" + String.format("%02d", calendarNow.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", calendarNow.get(Calendar.DAY_OF_MONTH)));
                tvExpiryDate.setText("");
                tvExpiryDate.setHint(calendarNow.get(Calendar.YEAR) + "-" + String.format("%02d", calendarNow.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", calendarNow.get(Calendar.DAY_OF_MONTH)));
                //Reset Spinner
                spAging.setSelection(0);
                //Reset po Qty layout
                poQtyType.setVisibility(View.GONE);
                btnView.setImageResource(R.drawable.btn_viewmore_arrow);
                tvSelectedPoQtyType.setText("");
                //Reset unfulfill1Qty layout
                unfulfill1Qtytype.setVisibility(View.GONE);
                btnView1.setImageResource(R.drawable.btn_viewmore_arrow);
                tvSelectedUnfulfillQtyType.setText("");
                //Reset oneTwoBalance layout
                oneTwoBalanceType.setVisibility(View.GONE);
                btnView2.setImageResource(R.drawable.btn_viewmore_arrow);
                tvSelectedOneTwoBalType.setText("");
                //Reset Ticks
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                tick6.setVisibility(View.GONE);

                // The screen stays open; this result only reaches the caller if the user then
                // leaves without applying, because apply replaces it with RESULT_OK.
                setResult(RESULT_CANCELED);
            }
        });
        icoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sends whatever result is set, which is RESULT_CANCELED by default
                // or after reset, with no extras.
                finish();
            }
        });
        // Restoring runs after all listeners are wired and writes the views directly, so none of
        // the click handlers above fire.
        cbJList.setChecked(intent.getBooleanExtra("jList", false));
        cbBList.setChecked(intent.getBooleanExtra("bList", false));

        //Start date
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        String sdate = intent.getStringExtra("startDate");
        try {
            // If the extra is missing or unparsable, the exception is swallowed before setText, so
            // the calendar keeps today and the field stays on its hint.
            startDateCalendar.setTime(myFormat.parse(sdate));
            tvStartDate.setText(sdate);
        } catch (ParseException | NullPointerException e) {

        }
        //End date
        String edate = intent.getStringExtra("endDate");
        try {
            endDateCalendar.setTime(myFormat.parse(edate));
            tvExpiryDate.setText(edate);
        } catch (ParseException | NullPointerException e) {
        }
        // agingPos defaults to 0, the same position reset selects.
        spAging.setSelection(intent.getIntExtra("agingPos", 0));

        //Sort PO Qty
        int porQtySort = intent.getIntExtra("shortPo", NONE);
        // A missing extra reads as NONE and falls through to hiding both ticks.
        if (porQtySort == LOW_TO_HIGH) {
            tick1.setVisibility(View.VISIBLE);
            tick2.setVisibility(View.GONE);
        } else if (porQtySort == HIGH_TO_LOW) {
            tick2.setVisibility(View.VISIBLE);
            tick1.setVisibility(View.GONE);
        } else {
            tick2.setVisibility(View.GONE);
            tick1.setVisibility(View.GONE);
        }

        //Sort Unfulfill_qty_1
        int unfulfillsort = intent.getIntExtra("shortUnfulfill", NONE);
        // Same decoding for the second section's pair, tick3 and tick4.
        if (unfulfillsort == LOW_TO_HIGH) {
            tick3.setVisibility(View.VISIBLE);
            tick4.setVisibility(View.GONE);
        } else if (unfulfillsort == HIGH_TO_LOW) {
            tick4.setVisibility(View.VISIBLE);
            tick3.setVisibility(View.GONE);
        } else {
            tick4.setVisibility(View.GONE);
            tick3.setVisibility(View.GONE);
        }

        //short 1_2 balance layout
        int onetwo = intent.getIntExtra("short1_2", NONE);
        // Same decoding for the third section's pair, tick5 and tick6.
        if (onetwo == LOW_TO_HIGH) {
            tick5.setVisibility(View.VISIBLE);
            tick6.setVisibility(View.GONE);
        } else if (onetwo == HIGH_TO_LOW) {
            tick6.setVisibility(View.VISIBLE);
            tick5.setVisibility(View.GONE);
        } else {
            tick6.setVisibility(View.GONE);
            tick5.setVisibility(View.GONE);
        }
    }
}
