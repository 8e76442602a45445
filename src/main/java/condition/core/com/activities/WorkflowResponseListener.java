/*
 * Turns a Volley string response into a workflow bar or pie chart widget and adds it to the
 * activity's widget container. Each call wraps a freshly inflated chart layout in a LinearLayout
 * whose id is the next flagWidgetCounter value, attaches it, then parses the "workflows" rows into
 * chart entries and matching WidgetData rows (groupWidgetData for bars, typeWidgetData for pies).
 * The selection listener built last captures that list, so it must be constructed after the list
 * is replaced. The static loadingProgress spinner is hidden in a finally block on every outcome of
 * either branch.
 */
package condition.core.com.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import condition.core.com.R;
import condition.core.com.models.DashboardWidget;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WorkflowResponseListener implements Response.Listener<String>
{
    /**
     * Owner of the container, the shared row lists and the colour palette; the formatter and
     * selection listeners reach it through this field.
     */
    final PreviewNavigationActivity activity;
    final private String chartType;
    final DashboardWidget widget;

    WorkflowResponseListener(PreviewNavigationActivity activity, String chartType, DashboardWidget widget)
    {
        this.activity = activity;
        this.chartType = chartType;
        this.widget = widget;
    }

    @Override
    public void onResponse(String response)
    {
        // Matched case-insensitively, so "bar" or "BAR" also takes this branch.
        if(chartType.equalsIgnoreCase("Bar"))
        {
            try
            {
                // Increment the widget counter, used as the new layout's id
                activity.flagWidgetCounter = activity.flagWidgetCounter + 1;

                LinearLayout linearLayout = new LinearLayout(activity.getApplicationContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setId(activity.flagWidgetCounter);

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                );

                // attachToRoot is false, so the container's layout params apply but the view is
                // not added to it; inflate returns the chart view, which the wrapper receives
                // instead.
                View wrapperView = inflater.inflate(
                        R.layout.widget_barchart,
                        activity.widgetContainer,
                        false
                );

                TextView txt_dt_title = wrapperView.findViewById(R.id.txt_dt_title);
                txt_dt_title.setText(widget.getTitle());

                BarChart bar = wrapperView.findViewById(R.id.wid_bar_chart);
                linearLayout.addView(wrapperView);
                // The titled chart is attached before the JSON is read, so when parsing fails or
                // "workflows" is empty it still shows, without data.
                activity.widgetContainer.addView(linearLayout);
                JSONObject jsonResponse = new JSONObject(response);

                // getJSONArray throws JSONException when the key is missing or not an array; the
                // outer catch logs it.
                JSONArray workflows = jsonResponse.getJSONArray("workflows");

                // With zero rows no data, listener or new row list is set, and groupWidgetData
                // keeps its previous contents.
                if (workflows.length() >= 1) {

                    try
                    {
                        String[] formatList = new String[workflows.length()];
                        ArrayList<BarEntry> values = new ArrayList<>();

                        // Shared on the activity: each bar response replaces this list, so each
                        // bar chart's tap handler keeps the list filled for its own chart.
                        activity.groupWidgetData = new ArrayList<>();

                        for (int i = 0; i < workflows.length(); i++)
                        {
                            JSONObject statusData = workflows.getJSONObject(i);
                            formatList[i] = statusData.getString("statusName");
                            // Bar x is the row index i, which ties bar i, its axis label
                            // formatList[i] and groupWidgetData[i] together.
                            values.add(new BarEntry(i, (statusData.getInt("assetCount"))));

                            WidgetData widgetData = new WidgetData();
                            widgetData.setName(statusData.getString("statusName"));
                            // workflowStatus is stored as a string and parsed to int only when a
                            // bar is tapped.
                            widgetData.setTypeid(statusData.getString("workflowStatus"));
                            widgetData.setCount(statusData.getInt("assetCount") + "");
                            activity.groupWidgetData.add(widgetData);
                        }
                        BarDataSet set1 = new BarDataSet(values, "Assets");
                        // Alpha 0 makes the tap highlight invisible, so a tapped bar keeps its
                        // colour.
                        set1.setHighLightAlpha(0);

                        // A non-null default colour must be a string Color.parseColor accepts;
                        // otherwise its IllegalArgumentException passes the inner JSONException
                        // catch and the outer catch leaves the chart without data.
                        if(activity.getDefaultColor(widget) != null)
                        {
                            set1.setColor(Color.parseColor(activity.getDefaultColor(widget)));
                        }
                        else
                        {
                            set1.setColor(activity.getResources().getColor(R.color.darkGray));
                        }

                        set1.setValueFormatter(activity.new IntValueFormatter());
                        set1.setDrawValues(false);

                        BarData data = new BarData(set1);

                        XAxis xAxis = bar.getXAxis();

                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                        // Five or more status labels are tilted by -25 degrees so neighbouring
                        // names overlap less.
                        if (workflows.length() >= 5)
                        {
                            xAxis.setLabelRotationAngle(-25);
                        }

                        IAxisValueFormatter formatter = new IndexAxisValueFormatter(formatList);

                        // Granularity 1 keeps x labels on whole indices, so each bar gets one
                        // label from formatList and none falls between bars.
                        xAxis.setGranularity(1f);
                        xAxis.setValueFormatter(formatter);

                        bar.getAxisLeft().setStartAtZero(true);
                        AxisBase axis1 = bar.getAxisLeft();

                        // With granularity enabled and the truncating formatter, the left axis
                        // labels counts as whole numbers.
                        axis1.setGranularityEnabled(true);
                        axis1.setValueFormatter(new WorkflowAxisFormatter(this));
                        bar.getAxisRight().setEnabled(false);

                        bar.setData(data);
                        bar.setFitBars(true);
                        bar.animateXY(1000, 1000);

                        Description description = new Description();
                        description.setText("");

                        bar.setDescription(description);
                        bar.invalidate();

                        // Built after groupWidgetData is reassigned above, so the listener
                        // captures this response's list; built before that reassignment it would
                        // hold the previous chart's rows.
                        bar.setOnChartValueSelectedListener(new WorkflowBarSelectionListener(this));
                    }
                    catch(JSONException exp)
                    {
                        // A JSON error part way through the loop leaves groupWidgetData with only
                        // the rows parsed so far and the chart without data.
                        exp.printStackTrace();
                    }
                }
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
            }
            finally
            {
                // Runs on success and after any caught exception, so the shared static spinner is
                // hidden once the response is handled.
                PreviewNavigationActivity.loadingProgress.setVisibility(View.GONE);
            }
        }
        else if(chartType.equalsIgnoreCase("Pie"))
        {
            try
            {
                // Increment the widget counter, used as the new layout's id
                activity.flagWidgetCounter = activity.flagWidgetCounter + 1;

                LinearLayout linearLayout = new LinearLayout(activity.getApplicationContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setId(activity.flagWidgetCounter);

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                );

                // Same non-attaching inflate as the bar branch, here with the pie layout.
                View wrapperView = inflater.inflate(
                        R.layout.widget_piechart,
                        activity.widgetContainer,
                        false
                );
                TextView txt_dt_title = wrapperView.findViewById(R.id.txt_dt_title);
                txt_dt_title.setText(widget.getTitle());

                PieChart pieChart = wrapperView.findViewById(R.id.wid_pie_chart);
                linearLayout.addView(wrapperView);
                // As with the bar chart, the titled pie is on screen before the JSON is read.
                activity.widgetContainer.addView(linearLayout);

                JSONObject jsonResponse = new JSONObject(response);

                JSONArray workflows = jsonResponse.getJSONArray("workflows");
                if (workflows.length() >= 1) {
                    try {
                        // The legend is built by hand from each row's statusName and
                        // colorPalette[i], which matches slice i because setColors below draws
                        // slice colours from the same palette in order.
                        Legend l = pieChart.getLegend();
                        List<LegendEntry> entries = new ArrayList<>();

                        // Same sharing rule as groupWidgetData: each pie response replaces
                        // typeWidgetData, and each pie chart's tap handler keeps its own list.
                        activity.typeWidgetData = new ArrayList<>();

                        ArrayList<PieEntry> entries1 = new ArrayList<PieEntry>();
                        for (int i = 0; i < workflows.length(); i++) {
                            JSONObject chartData = workflows.getJSONObject(i);
                            LegendEntry entry = new LegendEntry();
                            entry.label = (chartData.getString("statusName"));
                            // Needs one colour per row; more rows than colorPalette holds
                            // throws inside the try, leaving the pie without data.
                            entry.formColor = (activity.colorPalette[i]);
                            entries.add(entry);
                            // The row index i is passed as the entry's data object; slice order
                            // follows row order, which the tap handler relies on.
                            entries1.add(new PieEntry((chartData.getInt("assetCount")), i));

                            WidgetData widgetData = new WidgetData();
                            widgetData.setName(chartData.getString("statusName"));
                            widgetData.setTypeid(chartData.getString("workflowStatus"));
                            widgetData.setCount(chartData.getInt("assetCount") + "");
                            activity.typeWidgetData.add(widgetData);
                        }
                        // setCustom replaces the computed legend, so the dataset label does not
                        // appear in it.
                        l.setCustom(entries);

                        PieDataSet dataSet = new PieDataSet(entries1, PreviewNavigationActivity.hash_topgv.get("displayLabel"));
                        PreviewNavigationActivity.MyValueFormatter myValueFormatter = activity.new MyValueFormatter();
                        dataSet.setValueFormatter(myValueFormatter);
                        // A gap of 2 separates slices, and MyValueFormatter formats the value text
                        // drawn on each slice.
                        dataSet.setSliceSpace(2f);
                        PieData data = new PieData(dataSet);

                        dataSet.setColors(activity.colorPalette);
                        dataSet.setValueTextSize(12f);

                        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                        l.setDrawInside(false);
                        pieChart.setData(data);
                        pieChart.setDrawHoleEnabled(false);
                        Description d = new Description();
                        d.setText("");
                        pieChart.setDescription(d);
                        // Word wrap lets long status names flow onto further legend lines instead
                        // of running past the chart.
                        pieChart.getLegend().setWordWrapEnabled(true);
                        pieChart.animateY(300);

                        // Built after typeWidgetData is filled, so the listener captures this
                        // pie's rows rather than an earlier response's.
                        pieChart.setOnChartValueSelectedListener(new WorkflowPieSelectionListener(this));

                    } catch (Exception exp) {
                        // Any failure here, including the colorPalette overflow, leaves
                        // typeWidgetData partly filled with the rows read so far.
                        exp.printStackTrace();
                    }
                }
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
            }
            finally
            {
                // Same finally as the bar branch: the spinner is hidden however the pie branch
                // ends.
                PreviewNavigationActivity.loadingProgress.setVisibility(View.GONE);
            }
        }
    }
}
