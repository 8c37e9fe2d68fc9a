/*
 * Shows a price line chart and a header holding the latest average price and its change, both
 * filled from JSON arrays fetched through VolleyHelper. onViewCreated sets up the chart and four
 * range spinners, starts a one-day range load and a header load, and wires each spinner to
 * selectFilter, which calls priceChartFilterTask. That method builds the URL from the spinner id
 * and an interval taken from the selected position. Range responses refill the shared entries,
 * times and showTime lists, and the x-axis formatters later read those lists by entry x value
 * minus one. Header responses only update the price text, the change text and the trend icon.
 */
package com.renrinia.gtp.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceChart extends Fragment {
    TextView tvProductPrice, tvInrDcrRange;
    Spinner spHour, spDay, spWeek, spMonth;
    LineChart lineChart;
    /**
     * Entries get x values 1, 2, 3 and so on in arrival order, so a formatter finds the matching
     * row at x minus one.
     */
    List<Entry> entries = new ArrayList<>();
    /**
     * Epoch milliseconds parsed from each row's dtime, filled by the same response loop as entries
     * and read by the month-and-day formatter.
     */
    ArrayList<Long> times = new ArrayList<>();
    /**
     * The HH:mm part of each row's dtime, read by the clock-time formatter.
     */
    ArrayList<String> showTime = new ArrayList<>();
    /**
     * Stays invisible until the first header response has filled the price and change texts.
     */
    View holderAvgPrice;
    ImageView iconBehaviour;
    /**
     * Decoded once; each header response shows one of them according to the direction of the price
     * change.
     */
    Bitmap iconStable, iconIncreasing, iconDecreasing;
    int colorGraphFill;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_price_chart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        holderAvgPrice = view.findViewById(R.id.holderAvgPrice);
        holderAvgPrice.setVisibility(View.INVISIBLE);
        tvProductPrice = (TextView) view.findViewById(R.id.product_price);
        tvInrDcrRange = (TextView)view.findViewById(R.id.tv_product_increase_decrease_range);
        iconBehaviour = (ImageView)view.findViewById(R.id.product_icon_behaviour);
        lineChart = (LineChart) view.findViewById(R.id.chart);
        // This text shows until setData is called, and priceChartFilterTask later replaces it with
        // loading, no-data or error text.
        lineChart.setNoDataText("Loading Live Price ...");
        lineChart.setNoDataTextColor(getResources().getColor(R.color.graphColor));
        lineChart.setNoDataTextTypeface(Typeface.DEFAULT_BOLD);

        lineChart.setDrawGridBackground(true);
        lineChart.setDrawBorders(true);

        // Value labels are drawn only while six or fewer entries are visible.
        lineChart.setMaxVisibleValueCount(6);
        lineChart.setVisibleXRangeMaximum(6);

        // The y axis rescales to the entries in view as the chart scrolls or zooms.
        lineChart.setAutoScaleMinMaxEnabled(true);
        lineChart.setKeepPositionOnRotation(true);

        lineChart.setContentDescription("");
        // An empty Description stops MPAndroidChart from drawing its default description label.
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(6);
        // A placeholder formatter that prints x as two decimals and leaves -1 blank; each
        // successful range response replaces it with a range-specific formatter.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if(value == -1){
                    return  "";
                }
                return String.format(Locale.US, "%.2f", value);
            }
        });
        xAxis.setGranularityEnabled(true);

        // Y labels sit inside the chart on the left, and the right axis keeps its line but hides
        // its labels.
        lineChart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        lineChart.getAxisRight().setDrawLabels(false);

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        lineChart.invalidate();

        spHour = (Spinner) view.findViewById(R.id.sp_hour);
        ArrayList<String> hours = new ArrayList<>();
        // Position 0 is a placeholder that selectFilter ignores, so resetting a spinner to it
        // never starts a request.
        hours.add("xx Hour");
        hours.add("1 Hour");
        hours.add("2 Hour");
        hours.add("5 Hour");
        hours.add("10 Hour");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()),
                R.layout.item_chart_spinner_textview,
                hours);
        dataAdapter.setDropDownViewResource(R.layout.layout_textview);
        spHour.setAdapter(dataAdapter);
        // The listener is registered from a posted runnable, so it is attached after the rest of
        // the view setup has run.
        spHour.post(new Runnable() {
            @Override
            public void run() {
                spHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectFilter(parent,position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        // The day, week and month spinners follow the same pattern as the hour spinner, with the
        // same interval labels.
        spDay = (Spinner) view.findViewById(R.id.sp_day);
        ArrayList<String> days = new ArrayList<>();
        days.add("xx Day");
        days.add("1 Day");
        days.add("2 Day");
        days.add("5 Day");
        days.add("10 Day");
        dataAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()),
                R.layout.item_chart_spinner_textview,
                days);
        dataAdapter.setDropDownViewResource(R.layout.layout_textview);
        spDay.setAdapter(dataAdapter);
        spDay.post(new Runnable() {
            @Override
            public void run() {
                spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectFilter(parent,position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        spWeek = (Spinner) view.findViewById(R.id.sp_week);
        ArrayList<String> weeks = new ArrayList<>();
        weeks.add("xx Week");
        weeks.add("1 Week");
        weeks.add("2 Week");
        weeks.add("5 Week");
        weeks.add("10 Week");
        dataAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()),
                R.layout.item_chart_spinner_textview,
                weeks);
        dataAdapter.setDropDownViewResource(R.layout.layout_textview);
        spWeek.setAdapter(dataAdapter);
        spWeek.post(new Runnable() {
            @Override
            public void run() {
                spWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectFilter(parent,position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        spMonth = (Spinner) view.findViewById(R.id.sp_month);
        ArrayList<String> months = new ArrayList<>();
        months.add("xx Month");
        months.add("1 Month");
        months.add("2 Month");
        months.add("5 Month");
        months.add("10 Month");
        dataAdapter = new ArrayAdapter<String>(Objects.requireNonNull(getActivity()),
                R.layout.item_chart_spinner_textview,
                months);
        dataAdapter.setDropDownViewResource(R.layout.layout_textview);
        spMonth.setAdapter(dataAdapter);
        spMonth.post(new Runnable() {
            @Override
            public void run() {
                spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectFilter(parent,position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        Resources res = getResources();
        iconStable = BitmapFactory.decodeResource(res, R.drawable.icon_stable);
        iconIncreasing = BitmapFactory.decodeResource(res, R.drawable.icon_increase);
        iconDecreasing = BitmapFactory.decodeResource(res, R.drawable.icon_decrease);
        colorGraphFill = res.getColor(R.color.graphColor);
        // Initial range load: this unattached Spinner only carries the day id, so the URL becomes
        // chartByDay plus interval 1. It has no adapter, so its selected position is -1, and the
        // response picks the clock-time formatter.
        if(NetworkUtils.isInNetwork(getActivity())) {
            Spinner temp = new Spinner(getActivity());
            temp.setId(R.id.sp_day);
            priceChartFilterTask(temp, 1);
        }

        // Passing -1 requests the latest hourly prices for the header only and leaves the chart
        // untouched. Either response may arrive first. onDetach cancels both; a new range cancels
        // only the range before it.
        if(NetworkUtils.isInNetwork(getActivity())) {
            Spinner temp = new Spinner(getActivity());
            temp.setId(R.id.sp_hour);
            priceChartFilterTask(temp, -1);
        }
    }

    /**
     * Resets the other three spinners to the placeholder after starting a load. Their listeners
     * then fire with position 0 and return, so only one range request is started for each user
     * choice.
     */
    private void selectFilter(View parent, int position){
        if(position==0){
            return;
        }
        priceChartFilterTask(parent,position);
        if(parent.getId()==R.id.sp_hour){
            spDay.setSelection(0);
            spWeek.setSelection(0);
            spMonth.setSelection(0);
        } else if(parent.getId()==R.id.sp_day){
            spHour.setSelection(0);
            spWeek.setSelection(0);
            spMonth.setSelection(0);
        } else if(parent.getId()==R.id.sp_week){
            spDay.setSelection(0);
            spHour.setSelection(0);
            spMonth.setSelection(0);
        } else if(parent.getId()==R.id.sp_month){
            spDay.setSelection(0);
            spWeek.setSelection(0);
            spHour.setSelection(0);
        }
    }

    /**
     * The parameter i is a spinner position from 1 to 4, or -1 for the header refresh. The
     * spinner's id picks the endpoint and the position picks the interval.
     */
    private void  priceChartFilterTask(final View temp, int i) {
        final boolean isLatestHourlyPrice = i==-1;
        // A range load cancels the previous range request by its tag and clears the chart so that
        // only the newest range is drawn; the header refresh leaves the chart alone.
        if(!isLatestHourlyPrice) {
            VolleyHelper.getInstance(getActivity()).cancelRequest("priceChartRangeTask");
            lineChart.invalidate();
            lineChart.clear();
            lineChart.setNoDataText("Loading past data");
            lineChart.setNoDataTextColor(getResources().getColor(R.color.graphColor));
        }

        // Maps positions 1, 2, 3 and 4 to intervals 1, 2, 5 and 10, matching the spinner labels,
        // and maps -1 to 1. Any other value keeps 0.
        int interval = 0;

        if(i==1||isLatestHourlyPrice) {
            interval = 1;
        } else if(i==2){
            interval = 2;
        } else if(i==3){
            interval = 5;
        } else if(i==4){
            interval = 10;
        }

        // For example, the day spinner at position 3 gives chartByDay + "5". An id that matches no
        // branch leaves the URL empty.
        String apiURL="";
        if(temp.getId()==R.id.sp_hour) {
            apiURL = Api.getInstance().chartByHour + String.valueOf(interval);
        } else if(temp.getId()==R.id.sp_day) {
            apiURL = Api.getInstance().chartByDay + String.valueOf(interval);
        } else if(temp.getId()==R.id.sp_week) {
            apiURL = Api.getInstance().chartByWeek + String.valueOf(interval);
        } else if(temp.getId()==R.id.sp_month) {
            apiURL = Api.getInstance().chartByMonth + String.valueOf(interval);
        }

        VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
        // The tag passed at the end decides which cancelRequest call can reach this request.
        volleyHelper.addVolleyRequestListeners(apiURL, Request.Method.GET, volleyHelper.getPostParams(), new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray res = new JSONArray(response);
                    // Header branch: element 0 is taken as the current price and element 1, when
                    // present, as the price it is compared with.
                    if(isLatestHourlyPrice){
                        if(res.length()<1){
                            return;
                        }
                        // Trace: prices 250.0 then 245.0 give diff 5 and percent 5 / 245 × 100 ≈
                        // 2.0408, so the increasing icon shows with "5.0000-2.0408%". A single row
                        // makes both prices equal, so the stable icon shows.
                        double avgPrice1 = Double.parseDouble(res.getJSONObject(0).getString("avgprice"));
                        tvProductPrice.setText(String.format("%.4f", avgPrice1)+" MYR/g");
                        double avgPrice2 = avgPrice1;
                        if(res.length()>1) {
                            avgPrice2 = Double.parseDouble(res.getJSONObject(1).getString("avgprice"));
                        }
                        double diff = Math.abs(avgPrice2-avgPrice1);
                        double percent = (diff/avgPrice2) * 100;
                        if(avgPrice2==avgPrice1) {
                            iconBehaviour.setImageBitmap(iconStable);
                            tvInrDcrRange.setText("0.0000-0.0000%");
                        } else if(avgPrice2<avgPrice1) {
                            iconBehaviour.setImageBitmap(iconIncreasing);
                            tvInrDcrRange.setText(String.format("%.4f", diff)+"-"+String.format("%.4f", percent)+"%");
                        } else{
                            iconBehaviour.setImageBitmap(iconDecreasing);
                            tvInrDcrRange.setText("-"+String.format("%.4f", diff)+"-"+String.format("%.4f", percent)+"%");
                        }
                        holderAvgPrice.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The shared lists are cleared here so that formatters never read rows left
                    // over from an earlier range.
                    entries.clear();
                    Double avgPrice;
                    String dtime;
                    JSONObject jsonObject;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d;
                    Calendar calendar = Calendar.getInstance();
                    showTime.clear();
                    times.clear();
                    for(int i=0;i<res.length();i++) {
                        // Each row is parsed on its own: a bad row is logged and skipped, and the
                        // rest are still plotted. Because x is entries.size() + 1, the x values
                        // stay consecutive even when rows are skipped.
                        try {
                            jsonObject = res.getJSONObject(i);
                            avgPrice = Double.parseDouble(jsonObject.getString("avgprice"));
                            dtime = jsonObject.getString("dtime");
                            // dtime is parsed as "yyyy-MM-dd HH:mm:ss", so characters 11 to 15 are
                            // the HH:mm part.
                            String time = dtime.substring(11,16);
                            showTime.add(time);
                            d = sdf.parse(dtime);
                            times.add(d.getTime());
                            Entry entry = new Entry(entries.size()+1,avgPrice.floatValue());
                            entries.add(entry);
                        }catch (Exception e){
                            Logger.e("PRICE CHART EXXXX ##########", e.getMessage());
                        }
                    }
                    // When no row parsed, the chart is cleared and a red no-data message replaces
                    // the loading text.
                    if(entries.size()<=0){
                        lineChart.invalidate();
                        lineChart.clear();
                        lineChart.setNoDataText("No Data Available");
                        lineChart.setNoDataTextColor(Color.RED);
                    } else {
                        lineChart.removeAllViews();
                        // The data set gets its own copy, so a later entries.clear() from the next
                        // response does not empty the data already plotted.
                        ArrayList<Entry> copyEntries = new ArrayList<>(entries);
                        LineDataSet dataSet = new LineDataSet(copyEntries,"");
                        dataSet.setColor(Color.GRAY);
                        dataSet.setDrawFilled(true);
                        dataSet.setFillColor(colorGraphFill);
                        // Alpha 120 out of 255 keeps the filled area under the line translucent.
                        dataSet.setFillAlpha(120);
                        dataSet.setDrawCircles(false);
                        LineData lineData = new LineData(dataSet);
                        lineChart.setData(lineData);
                        // Hour ranges, and day positions 1 and 2, show clock times; day positions
                        // 3 and 4, weeks and months show a month abbreviation and day. The
                        // unattached initial spinner reports position -1, so it takes the first
                        // branch.
                        if((temp.getId()==R.id.sp_day &&((Spinner) temp).getSelectedItemPosition()<3)||temp.getId()==R.id.sp_hour) {
                            lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, AxisBase axis) {
                                    try {
                                        // The axis value is cast down to an int and reduced by one
                                        // to index the list. A value outside the list throws, and
                                        // the catch returns a blank label.
                                        String time = showTime.get((int)value-1);

                                        int newHour = Integer.parseInt(time.substring(0,2));
                                        String AM_PM = "AM";
                                        // Converts to a 12-hour clock. For example, 14:30 becomes
                                        // "02:30 PM", 12:05 becomes "12:05 PM" and 00:10 becomes
                                        // "12:10 AM".
                                        if(newHour>=12){
                                            newHour -= 12;
                                            AM_PM = "PM";
                                        }
                                        if(newHour==0){
                                            newHour = 12;
                                        }

                                        // substring(2) keeps the ":mm" part, so only the hour is
                                        // rewritten.
                                        return String.format("%02d",newHour)+time.substring(2)+" "+AM_PM;
                                    } catch (Exception e){
                                        return "";
                                    }
                                }
                            });
                        } else if((temp.getId()==R.id.sp_day && ((Spinner) temp).getSelectedItemPosition()>2)||temp.getId()==R.id.sp_week||temp.getId()==R.id.sp_month) {
                            lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, AxisBase axis) {
                                    try {
                                        Calendar calendar = Calendar.getInstance();
                                        Date d = new Date();
                                        // The same x-minus-one index reads the parsed timestamp,
                                        // which is shown as a month abbreviation followed by the
                                        // day of the month.
                                        d.setTime(times.get((int) value-1));
                                        calendar.setTime(d);
                                        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
                                        return sdf.format(calendar.getTime()) + " " + calendar.get(Calendar.DAY_OF_MONTH);
                                    } catch (Exception e){
                                        return "";
                                    }
                                }
                            });
                        } else {
                            // Any other spinner id gets blank x labels.
                            lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, AxisBase axis) {
                                    return  "";
                                }
                            });
                        }
                        lineChart.invalidate();
                    }
                } catch (Exception e){
                    // If the whole response fails to parse as an array, the error is logged and
                    // the chart keeps its loading text.
                    Logger.e("priceChartFilterTask res ex", e.getMessage() + " ");
                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                // Shows the server's Details.appCodeMessage in red as the chart's no-data text, or
                // a generic message when the body is not that JSON. A failed header refresh also
                // writes to the chart text.
                String msgAppCode;
                try {
                    msgAppCode = new JSONObject(response).getJSONObject("Details")
                            .getString("appCodeMessage");
                } catch (Exception e) {
                    Logger.e("priceChartFilterTask error res", e.getMessage() + " ");
                    msgAppCode = "Unexpected error !!! Please try again with internet access.";
                }
                lineChart.setNoDataText(msgAppCode);
                lineChart.setNoDataTextColor(getResources().getColor(R.color.red));
            }
        }, isLatestHourlyPrice ? "priceChartFilterTask" : "priceChartRangeTask");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every pending request, the ranges and the header refresh.
        VolleyHelper.getInstance(getActivity()).cancelRequest("priceChartFilterTask");
        VolleyHelper.getInstance(getActivity()).cancelRequest("priceChartRangeTask");
    }
}
