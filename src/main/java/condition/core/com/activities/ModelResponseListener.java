/*
 * Turns one model-count response into a dashboard card. The "models" array is read and drawn as a
 * table, bar chart or pie chart, chosen by the widget type matched case-insensitively, and the
 * card is appended to the activity's widgetContainer. Each branch bumps the activity's
 * flagWidgetCounter for the wrapper id. When the array is not empty, a branch also overwrites one
 * shared activity field (modelTableData, widgetDataX or widgetDataY) with the rows it draws.
 * Errors are printed and swallowed, and the outer finally hides the loading indicator whatever the
 * type, including types that draw nothing.
 */
package condition.core.com.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import condition.core.com.R;
import condition.core.com.adapter.AssetTypeCountByZoneAdapter;
import condition.core.com.models.DashboardWidget;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ModelResponseListener implements Response.Listener<String> {

    /**
     * ModelBarSelectionListener and ModelPieSelectionListener read activity and widget through
     * this object for the tap intent's location and zone.
     */
    final PreviewNavigationActivity activity;
    final String type;
    final DashboardWidget widget;

    ModelResponseListener(PreviewNavigationActivity activity, String type, DashboardWidget widget)
    {
        this.activity = activity;
        this.type = type;
        this.widget = widget;
    }

    @Override
    public void onResponse(String response) {
        // Exceptions not caught by an inner block end here, such as a missing "models" key in the
        // table or pie branch, and leave a titled card without content.
        try {

            if (type.equalsIgnoreCase("Table")) {

                // Incremented before setId, so each card wrapper gets a fresh id: a counter of 3
                // yields id 4.
                activity.flagWidgetCounter = activity.flagWidgetCounter + 1;
                LinearLayout linearLayout = new LinearLayout(activity.getApplicationContext());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setId(activity.flagWidgetCounter);
                final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated against the container only for its layout params; attachToRoot is false
                // because the row is added to the wrapper below.
                View rowView = mInflater.inflate(R.layout.widget_dwell_listview, activity.widgetContainer, false);

                RecyclerView recyclerView = rowView.findViewById(R.id.recycler_view_asset);
                TextView txt_dt_title = rowView.findViewById(R.id.txt_dt_title);
                TextView txt_dt_asset_name = rowView.findViewById(R.id.txt_dt_asset_name);
                TextView txt_dt_asset_count = rowView.findViewById(R.id.txt_dt_asset_count);

                // The header row labels the count column and takes the name column heading from
                // the widget.
                txt_dt_asset_count.setText("Count");
                txt_dt_title.setText(widget.getTitle());
                txt_dt_asset_name.setText(activity.getDefaultTitle(widget));
                linearLayout.addView(rowView);
                // The card is attached before parsing, so an empty or malformed response still
                // leaves the titled header on screen.
                activity.widgetContainer.addView(linearLayout);
                JSONObject jsonObj = new JSONObject(response);
                JSONArray models = jsonObj.getJSONArray("models");
                // With an empty array no adapter is set, and the list shows no rows.
                if (models.length() >= 1) {
                    try {
                        // A new list is made for each response and given to the adapter below; a
                        // later table response replaces the field, not this list.
                        activity.modelTableData = new ArrayList<>();
                        for (int i = 0; i < models.length(); i++) {
                            JSONObject model = models.getJSONObject(i);
                            WidgetData widgetData = new WidgetData();
                            widgetData.setName(model.getString("modelName"));
                            widgetData.setTypeid(model.getString("modelId"));
                            widgetData.setCount(model.getInt("assetCount") + "");
                            activity.modelTableData.add(widgetData);
                        }

                        // The location must be a numeric string. A NumberFormatException is not a
                        // JSONException, so it skips the inner catch and reaches the outer one,
                        // leaving the table without an adapter.
                        activity.mListAssetTCBZ = new AssetTypeCountByZoneAdapter(activity.modelTableData, activity, activity.getDefaultColor(widget), true, Integer.parseInt(activity.getLocation(widget)), activity.getZone(widget));
                        activity.mListAssetTCBZ.kind = "zone";   // a model's list, as the model charts' taps ask it
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(activity.mListAssetTCBZ);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (type.equalsIgnoreCase("Bar")) {
                // The bar branch has its own try and finally, so its failures stop here, and the
                // loading indicator is hidden twice, which has no further effect.
                try {
                    activity.flagWidgetCounter = activity.flagWidgetCounter + 1;
                    LinearLayout linearLayout = new LinearLayout(activity.getApplicationContext());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setId(activity.flagWidgetCounter);
                    final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View childView = mInflater.inflate(R.layout.widget_barchart, activity.widgetContainer, false);
                    TextView textView = childView.findViewById(R.id.txt_dt_title);
                    textView.setText(widget.getTitle());
                    final BarChart barChart = childView.findViewById(R.id.wid_bar_chart);
                    linearLayout.addView(childView);
                    // Attached before the JSON is read, so a bad response leaves a titled card
                    // with an empty chart.
                    activity.widgetContainer.addView(linearLayout);

                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray models = jsonObj.getJSONArray("models");
                    if (models.length() >= 1) {
                        try {
                            String[] stringArray = new String[models.length()];
                            ArrayList<BarEntry> entries = new ArrayList<>();
                            // Replaced before the loop and filled in bar order. The listener
                            // created at the end keeps this list, so the list must be complete by
                            // then.
                            activity.widgetDataX = new ArrayList<>();
                            for (int i = 0; i < models.length(); i++) {

                                JSONObject model = models.getJSONObject(i);
                                stringArray[i] = model.getString("modelName");
                                // The x value is the array position, not the model id: the third
                                // model becomes x=2, is labelled stringArray[2], and is looked up
                                // as widgetDataX.get(2) on tap.
                                entries.add(new BarEntry(i, model.getInt("assetCount")));
                                WidgetData widgetData = new WidgetData();
                                widgetData.setName(model.getString("modelName"));
                                widgetData.setTypeid(model.getString("modelId"));
                                widgetData.setCount(model.getInt("assetCount") + "");
                                activity.widgetDataX.add(widgetData);
                            }

                            BarDataSet barDataSet = new BarDataSet(entries, "Assets");
                            barDataSet.setHighLightAlpha(0);
                            // The default colour must be a string Color.parseColor accepts.
                            // Otherwise its IllegalArgumentException reaches the branch's catch,
                            // and the card keeps no chart data.
                            if (null != activity.getDefaultColor(widget)) {
                                barDataSet.setColor(Color.parseColor(activity.getDefaultColor(widget)));
                            } else {
                                barDataSet.setColor(activity.getResources().getColor(R.color.darkGray));
                            }
                            barDataSet.setValueFormatter(activity.new IntValueFormatter());
                            barDataSet.setDrawValues(false);
                            BarData barData = new BarData(barDataSet);
                            XAxis xAxis = barChart.getXAxis();
                            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                            // From five bars upward, labels are tilted -25 degrees so long model
                            // names overlap less.
                            if (models.length() >= 5) {
                                xAxis.setLabelRotationAngle(-25f);
                            }
                            IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(stringArray);
                            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
                            xAxis.setValueFormatter(formatter);
                            //paint: Bar Chart Y axis 1st line
                            barChart.getAxisLeft().setStartAtZero(true);
                            //Paint: Bar Chart Y axis 2nd line
                            AxisBase yAxis = barChart.getAxisLeft();
                            yAxis.setGranularityEnabled(true);
                            // Y labels show the absolute value truncated toward zero: 2.7 gives
                            // "2" and -3.6 gives "3".
                            yAxis.setValueFormatter(new ValueFormatter() {
                                @Override
                                public String getAxisLabel(float value, AxisBase axis) {
                                    int count = 0;
                                    if (value < 0) {
                                        count = -(int) value;
                                    } else
                                        count = (int) value;
                                    return String.format("%s", count);
                                }
                            });

                            // With the right axis off, the left axis alone carries the count
                            // labels.
                            barChart.getAxisRight().setEnabled(false);
                            barChart.setData(barData);
                            // Pads half a bar width at each end of the x range, so the first and
                            // last bars are drawn whole.
                            barChart.setFitBars(true);
                            barChart.animateXY(1000, 1000);
                            // An empty description replaces the library's default description text
                            // in the chart corner.
                            Description desc = new Description();
                            desc.setText("");
                            barChart.setDescription(desc);
                            barChart.invalidate();
                            // Created last, after widgetDataX is filled. The listener keeps that
                            // list, so later responses do not change what this chart's taps open.
                            barChart.setOnChartValueSelectedListener(new ModelBarSelectionListener(this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    PreviewNavigationActivity.loadingProgress.setVisibility(View.GONE);
                }
            } else if (type.equalsIgnoreCase("Pie")) {
                // Unlike the bar branch there is no branch-level try, so a parse failure here is
                // handled by the outer catch.
                activity.flagWidgetCounter = activity.flagWidgetCounter + 1;
                LinearLayout linearLayout = new LinearLayout(activity.getApplicationContext());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setId(activity.flagWidgetCounter);
                final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View childView = mInflater.inflate(R.layout.widget_piechart, activity.widgetContainer, false);
                TextView textView = childView.findViewById(R.id.txt_dt_title);
                textView.setText(widget.getTitle());
                final PieChart pieChart = childView.findViewById(R.id.wid_pie_chart);
                linearLayout.addView(childView);
                activity.widgetContainer.addView(linearLayout);

                JSONObject jsonObj = new JSONObject(response);
                JSONArray models = jsonObj.getJSONArray("models");
                // An empty array sets no data, so the chart shows its empty state.
                if (models.length() >= 1) {
                    try {
                        Legend legend = pieChart.getLegend();
                        List<LegendEntry> legendItems = new ArrayList<>();
                        // Replaced for each response and kept by the listener created at the end,
                        // so this chart's taps index their own rows.
                        activity.widgetDataY = new ArrayList<>();
                        ArrayList<PieEntry> pieEntries = new ArrayList<>();
                        for (int i = 0; i < models.length(); i++) {
                            JSONObject model = models.getJSONObject(i);
                            LegendEntry legendItem1 = new LegendEntry();
                            legendItem1.label = model.getString("modelName");
                            // colorPalette needs at least one colour per model. A shorter array
                            // throws here, before the legend and data are applied, and the card
                            // stays empty.
                            legendItem1.formColor = activity.colorPalette[i];
                            legendItems.add(legendItem1);
                            // The entry has no label, only its index as data, so model names
                            // appear only through the custom legend.
                            pieEntries.add(new PieEntry(model.getInt("assetCount"), i));
                            WidgetData widgetData = new WidgetData();
                            widgetData.setName(model.getString("modelName"));
                            widgetData.setTypeid(model.getString("modelId"));
                            widgetData.setCount(model.getInt("assetCount") + "");
                            activity.widgetDataY.add(widgetData);
                        }
                        legend.setCustom(legendItems);
                        PieDataSet pieDataSet = new PieDataSet(pieEntries, PreviewNavigationActivity.hash_topgv.get("displayLabel"));
                        pieDataSet.setValueFormatter(activity.new MyValueFormatter());
                        pieDataSet.setSliceSpace(2f);
                        PieData pieData = new PieData(pieDataSet);
                        // Uses the same palette as the legend, so slice i and legend entry i share
                        // a colour.
                        pieDataSet.setColors(activity.colorPalette);
                        pieDataSet.setValueTextSize(12f);
                        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                        legend.setDrawInside(false);
                        pieChart.setData(pieData);
                        pieChart.setDrawHoleEnabled(false);
                        Description desc = new Description();
                        desc.setText("");
                        pieChart.setDescription(desc);
                        pieChart.getLegend().setWordWrapEnabled(true);
                        pieChart.animateY(300);
                        // The pie listener indexes widgetDataY by the highlight's x, which follows
                        // the entry order built above.
                        pieChart.setOnChartValueSelectedListener(new ModelPieSelectionListener(this));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            // Runs for every type, including unknown ones, and again after the bar branch's own
            // finally.
            PreviewNavigationActivity.loadingProgress.setVisibility(View.GONE);
        }
    }
}
