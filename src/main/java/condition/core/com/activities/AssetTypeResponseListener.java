/*
 * Turns one string response into a widget on PreviewNavigationActivity. It adds a wrapper
 * LinearLayout holding an inflated layout to widgetContainer, then parses the "types" array into
 * WidgetData rows of name, type id and count. Table rows go to a RecyclerView adapter, while Bar
 * and Pie rows feed an MPAndroidChart chart whose tap handler opens AssetDwellListActivity for the
 * tapped type. Each branch writes shared activity state: it raises flagWidgetCounter and replaces
 * one of the activity's asset-type row lists. Errors are printed and swallowed, so a bad response
 * leaves an empty titled widget rather than failing.
 */
package condition.core.com.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.R;
import condition.core.com.adapter.AssetTypeCountByZoneAdapter;
import condition.core.com.models.DashboardWidget;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one dashboard widget from a response whose JSON has a "types" array. chartType picks
 * Table, Bar or Pie, compared ignoring case. Any other type adds nothing, but the loading
 * indicator is still hidden.
 */
class AssetTypeResponseListener implements Response.Listener<String> {
    /**
     * Host screen whose fields this listener reads and writes: the widget counter, the container,
     * the row lists, the palette and the loading indicator.
     */
    final PreviewNavigationActivity activity;
    final String chartType;
    /**
     * Supplies the title, color, location and zone used for the widget and its tap intents.
     */
    final DashboardWidget widget;

    AssetTypeResponseListener(PreviewNavigationActivity activity, String chartType, DashboardWidget widget) {
        this.activity = activity;
        this.chartType = chartType;
        this.widget = widget;
    }

    /**
     * Runs once per response. In every branch the view is added to the container before the JSON
     * is parsed, so a response without a "types" key still leaves a titled, empty widget on screen
     * while the JSONException is caught.
     */
    @Override
    public void onResponse(String response) {
        int i;
        try {
            if (this.chartType.equalsIgnoreCase("Table")) {
                // Raised before setId, so each wrapper built in sequence gets a new id, one above
                // the last.
                this.activity.flagWidgetCounter++;
                LinearLayout linearLayout = new LinearLayout(this.activity.getApplicationContext());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setId(this.activity.flagWidgetCounter);
                // The container is passed only to supply layout parameters; attachToRoot false
                // keeps the inflated view out of it, because the view is added to the wrapper
                // instead.
                View childView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_dwell_listview, this.activity.widgetContainer, false);

                RecyclerView recyclerView = childView.findViewById(R.id.recycler_view_asset);
                TextView txtDtTitle = childView.findViewById(R.id.txt_dt_title);
                TextView txtDtAssetName = childView.findViewById(R.id.txt_dt_asset_name);
                ((TextView) childView.findViewById(R.id.txt_dt_asset_count)).setText("Count");

                txtDtTitle.setText(this.widget.getTitle());
                txtDtAssetName.setText("Asset Type");
                linearLayout.addView(childView);
                this.activity.widgetContainer.addView(linearLayout);
                JSONArray types = new JSONObject(response).getJSONArray("types");
                // With an empty array nothing below runs: the table keeps only its headers, and
                // assetTypeTableData keeps the previous response's rows.
                if (types.length() >= 1) {
                    try {
                        // A fresh list per Table response with rows; it replaces whatever an
                        // earlier Table widget stored in the field.
                        this.activity.assetTypeTableData = new ArrayList<>();
                        for (i = 0; i < types.length(); i++) {
                            JSONObject assetType = types.getJSONObject(i);

                            WidgetData m_widgetData = new WidgetData();
                            m_widgetData.setName(assetType.getString("typeName"));
                            m_widgetData.setTypeid(assetType.getString("typeId"));
                            // Counts are stored as text, so assetCount 7 becomes "7". A
                            // non-integer count throws JSONException, which is caught below after
                            // some rows were added, and no adapter is attached.
                            m_widgetData.setCount(assetType.getInt("assetCount") + "");
                            this.activity.assetTypeTableData.add(m_widgetData);
                        }
                        // getLocation must return an integer string here. A NumberFormatException
                        // is not a JSONException, so it skips the catch below and reaches the
                        // outer catch, leaving only headers on screen.
                        this.activity.mListAssetTCBZ = new AssetTypeCountByZoneAdapter(this.activity.assetTypeTableData, this.activity, this.activity.getDefaultColor(this.widget), true, Integer.parseInt(this.activity.getLocation(this.widget)), this.activity.getZone(this.widget));
                        // The list needs a layout manager before it can show any rows.
                        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity.getApplicationContext()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(this.activity.mListAssetTCBZ);

                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (this.chartType.equalsIgnoreCase("Bar")) {
                // This branch has its own try: any exception inside is printed here and never
                // reaches the outer catch, and the loading indicator is hidden by both finally
                // blocks.
                try {
                    this.activity.flagWidgetCounter++;
                    LinearLayout linearLayout = new LinearLayout(this.activity.getApplicationContext());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setId(this.activity.flagWidgetCounter);


                    View childView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_barchart, this.activity.widgetContainer, false);

                    ((TextView) childView.findViewById(R.id.txt_dt_title)).setText(this.widget.getTitle());
                    BarChart barChart = childView.findViewById(R.id.wid_bar_chart);


                    linearLayout.addView(childView);
                    this.activity.widgetContainer.addView(linearLayout);
                    JSONArray types = new JSONObject(response).getJSONArray("types");
                    // Zero types leave the chart with no data and no tap handler, and
                    // assetTypeBarData keeps its previous value.
                    if (types.length() >= 1) {
                        try {
                            // labels, the bar x values and assetTypeBarData share index i. A tap on
                            // the bar at x = i therefore maps to labels[i] and
                            // assetTypeBarData.get(i). For example, three types give bars at x 0, 1
                            // and 2.
                            String[] labels = new String[types.length()];
                            ArrayList<BarEntry> entries = new ArrayList<>();
                            this.activity.assetTypeBarData = new ArrayList<>();
                            // This chart's own rows for its taps: the next Bar widget's response
                            // replaces assetTypeBarData.
                            final ArrayList<WidgetData> assetTypeBarData = this.activity.assetTypeBarData;
                            for (i = 0; i < types.length(); i++) {
                                JSONObject assetType = types.getJSONObject(i);

                                labels[i] = assetType.getString("typeName");
                                // Bar height is the count: counts 4, 0 and 9 give entries (0, 4),
                                // (1, 0) and (2, 9).
                                entries.add(new BarEntry((float) i, (float) assetType.getInt("assetCount")));

                                WidgetData m_widgetData = new WidgetData();
                                m_widgetData.setName(assetType.getString("typeName"));
                                m_widgetData.setTypeid(assetType.getString("typeId"));
                                m_widgetData.setCount(assetType.getInt("assetCount") + "");

                                this.activity.assetTypeBarData.add(m_widgetData);

                            }
                            BarDataSet barDataSet = new BarDataSet(entries, "Assets");
                            // Highlight alpha 0 makes the tapped bar's highlight invisible, while
                            // the tap still reaches the listener.
                            barDataSet.setHighLightAlpha(0);
                            // A null color falls back to dark gray. A non-null string that
                            // Color.parseColor cannot read throws IllegalArgumentException, which
                            // skips the JSONException catch and lands in this branch's Exception
                            // catch, so the chart gets no data.
                            if (this.activity.getDefaultColor(this.widget) != null) {
                                barDataSet.setColor(Color.parseColor(this.activity.getDefaultColor(this.widget)));
                            } else {
                                barDataSet.setColor(ContextCompat.getColor(this.activity, R.color.darkGray));
                            }
                            barDataSet.setValueFormatter(this.activity.new IntValueFormatter());
                            // Values are not drawn on the bars; counts show only through bar
                            // height and the left axis.
                            barDataSet.setDrawValues(false);
                            BarData barData = new BarData(barDataSet);
                            XAxis xAxis = barChart.getXAxis();
                            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                            // Long label rows are tilted: four types stay level, while five or
                            // more are rotated -25 degrees.
                            if (types.length() >= 5) {
                                xAxis.setLabelRotationAngle(-25.0f);
                            }
                            // Turns x value n into labels[n]; granularity 1 keeps the axis from
                            // placing labels at fractional x values between bars.
                            IndexAxisValueFormatter indexAxisValueFormatter = new IndexAxisValueFormatter(labels);
                            xAxis.setGranularity(1.0f);
                            xAxis.setValueFormatter(indexAxisValueFormatter);
                            // The count axis starts at zero, so bar heights compare directly.
                            barChart.getAxisLeft().setStartAtZero(true);
                            AxisBase axisLeft = barChart.getAxisLeft();
                            // Granularity on keeps ticks from getting finer than the axis
                            // granularity, and the cast below truncates any fraction, so 2.5 shows
                            // as "2".
                            axisLeft.setGranularityEnabled(true);
                            axisLeft.setValueFormatter(new IAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, AxisBase axis) {
                                    return ((int) value) + "";
                                }
                            });
                            // Only the left axis shows counts.
                            barChart.getAxisRight().setEnabled(false);
                            barChart.setData(barData);
                            barChart.setFitBars(true);
                            // Bars grow in over one second on both axes.
                            barChart.animateXY(1000, 1000);
                            // An empty description suppresses the chart's default description
                            // text.
                            Description description = new Description();
                            description.setText("");
                            barChart.setDescription(description);
                            // Forces a redraw with the new data.
                            barChart.invalidate();
                            barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                                @Override
                                public void onValueSelected(Entry e, Highlight h) {
                                    // The entry x was set to the loop index i, so casting it back
                                    // gives the assetTypeBarData position.
                                    int i = (int) e.getX();
                                    float y = e.getY();
                                    Intent intent = new Intent(activity, AssetDwellListActivity.class);
                                    WidgetData widgetData = assetTypeBarData.get(i);
                                    // Location must parse as an int. It is parsed only when a bar
                                    // is tapped, so a non-numeric value fails in this callback
                                    // rather than in onResponse.
                                    intent.putExtra("locationId", Integer.parseInt(activity.getLocation(widget)));
                                    String zone = activity.getZone(widget);
                                    // getZone must not return null. Any case of the text "null",
                                    // such as "NULL", is sent as lowercase "null"; other zones
                                    // pass through unchanged.
                                    if (zone.equalsIgnoreCase("null")) {
                                        intent.putExtra("zonId", "null");
                                    } else {
                                        intent.putExtra("zonId", zone);
                                    }
                                    // typeId text must be an integer, so "12" becomes the extra
                                    // 12.
                                    intent.putExtra("typeId", Integer.parseInt(widgetData.getTypeid()));
                                    intent.putExtra("title", assetTypeBarData.get(i).getName());
                                    // Marks the list as coming from an asset-type count widget;
                                    // the Model listeners send "zone" instead.
                                    intent.putExtra("ownership", "assetcount");
                                    activity.startActivity(intent);
                                }

                                @Override
                                public void onNothingSelected() {
                                }
                            });
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                        }
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                } finally {
                    PreviewNavigationActivity.loadingProgress.setVisibility(View.GONE);
                }
            } else if (this.chartType.equalsIgnoreCase("Pie")) {
                // Unlike Bar, this branch has no try of its own around view setup, so errors
                // before the rows loop reach the outer catch.
                this.activity.flagWidgetCounter++;
                LinearLayout linearLayout = new LinearLayout(this.activity.getApplicationContext());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setId(this.activity.flagWidgetCounter);


                View childView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_piechart, this.activity.widgetContainer, false);

                TextView txt_dt_title = childView.findViewById(R.id.txt_dt_title);

                txt_dt_title.setText(this.widget.getTitle());
                PieChart pieChart = childView.findViewById(R.id.wid_pie_chart);




                linearLayout.addView(childView);
                this.activity.widgetContainer.addView(linearLayout);
                JSONArray types = new JSONObject(response).getJSONArray("types");
                // Zero types leave an empty pie with no tap handler and keep the previous
                // assetTypePieData.
                if (types.length() >= 1) {
                    try {
                        Legend legend = pieChart.getLegend();
                        List<LegendEntry> list = new ArrayList<>();
                        this.activity.assetTypePieData = new ArrayList<>();
                        // This chart's own rows for its taps: the next Pie widget's response
                        // replaces assetTypePieData.
                        final ArrayList<WidgetData> assetTypePieData = this.activity.assetTypePieData;
                        ArrayList<PieEntry> pieEntry = new ArrayList<>();
                        for (i = 0; i < types.length(); i++) {
                            JSONObject assetType = types.getJSONObject(i);

                            LegendEntry legendEntry = new LegendEntry();
                            legendEntry.label = assetType.getString("typeName");
                            // A color is picked by index, so the number of types must not be
                            // greater than colorPalette.length. Otherwise
                            // ArrayIndexOutOfBoundsException is caught below and the pie has no
                            // data.
                            legendEntry.formColor = this.activity.colorPalette[i];
                            list.add(legendEntry);
                            // The entry's data is its index i. This keeps slice order equal to
                            // assetTypePieData order.
                            pieEntry.add(new PieEntry((float) assetType.getInt("assetCount"), Integer.valueOf(i)));

                            WidgetData m_widgetData = new WidgetData();
                            m_widgetData.setName(assetType.getString("typeName"));
                            m_widgetData.setTypeid(assetType.getString("typeId"));
                            m_widgetData.setCount(assetType.getInt("assetCount") + "");

                            this.activity.assetTypePieData.add(m_widgetData);
                        }
                        // Replaces the legend's automatic entries with one entry per type, each in
                        // the palette color of its index.
                        legend.setCustom(list);
                        // The data set label is read from the shared static hash_topgv map.
                        PieDataSet pieDataSet = new PieDataSet(pieEntry, PreviewNavigationActivity.hash_topgv.get("displayLabel"));
                        pieDataSet.setValueFormatter(this.activity.new MyValueFormatter());
                        pieDataSet.setSliceSpace(2.0f);
                        PieData pieData = new PieData(pieDataSet);
                        // Slices take the same palette, so slice i and legend entry i share a
                        // color.
                        pieDataSet.setColors(this.activity.colorPalette);
                        pieDataSet.setValueTextSize(12.0f);
                        // The legend sits under the chart at the right, laid out in a row outside
                        // the pie.
                        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                        legend.setDrawInside(false);
                        pieChart.setData(pieData);
                        // No center hole, so a full pie is drawn.
                        pieChart.setDrawHoleEnabled(false);
                        Description description2 = new Description();
                        description2.setText("");
                        pieChart.setDescription(description2);
                        // Long type names wrap onto more legend rows instead of being cut off.
                        pieChart.getLegend().setWordWrapEnabled(true);
                        pieChart.animateY(300);
                        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                            @Override
                            public void onValueSelected(Entry e, Highlight h) {

                                Intent intent = new Intent(activity, AssetDwellListActivity.class);
                                // For a pie slice, the highlight x is the slice index, which
                                // matches the assetTypePieData position.
                                WidgetData widgetData = assetTypePieData.get((int) h.getX());
                                // Same location and zone rules as the bar handler: location must
                                // parse as an int and zone must be non-null.
                                intent.putExtra("locationId", Integer.parseInt(activity.getLocation(widget)));
                                String zone = activity.getZone(widget);
                                if (zone.equalsIgnoreCase("null")) {
                                    intent.putExtra("zonId", "null");
                                } else {
                                    intent.putExtra("zonId", zone);
                                }
                                // typeId text must parse as an int.
                                intent.putExtra("typeId", Integer.parseInt(widgetData.getTypeid()));
                                intent.putExtra("title", assetTypePieData.get((int) h.getX()).getName());
                                intent.putExtra("ownership", "assetcount");
                                activity.startActivity(intent);


                            }

                            @Override
                            public void onNothingSelected() {
                            }
                        });
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including unknown chart types, so the shared indicator is hidden
            // once each response is handled.
            PreviewNavigationActivity.loadingProgress.setVisibility(View.GONE);
        }
    }
}
