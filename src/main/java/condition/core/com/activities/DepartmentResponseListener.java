/*
 * Turns a JSON response listing department ownerships into a bar or pie chart card and appends it
 * to the activity's widget container. The chart type given at construction picks the card,
 * compared case-insensitively with "Bar" and "Pie"; any other type adds nothing. Each row of the
 * "ownerships" array becomes one chart entry labelled with its departmentName and sized by its
 * assetCount. Each row is also stored as a WidgetData in the activity's widgetDataX (bar) or
 * widgetDataY (pie). Tapping a bar or slice looks that row up by position and starts
 * AssetDwellListActivity with the location, zone, department id and name. The shared loading
 * indicator is hidden once handling ends, whether it succeeds or throws.
 */
package condition.core.com.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.R;
import condition.core.com.models.DashboardWidget;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DepartmentResponseListener implements Response.Listener<String> {
   /**
    * The host screen: this listener reads its helpers (location, zone, default colour, palette)
    * and writes its card counter, container and per-chart row lists.
    */
   final PreviewNavigationActivity activity;
   final String chartType;
   /**
    * Supplies the card title and, through the activity helpers, the location, zone and bar colour
    * used for the chart and its taps.
    */
   final DashboardWidget widget;

   DepartmentResponseListener(PreviewNavigationActivity activity, String type, DashboardWidget widget) {
      this.activity = activity;
      this.chartType = type;
      this.widget = widget;
   }

   @Override
   public void onResponse(String response) {
      try {
         Log.i("LSE", "== type " + this.chartType);
         if (this.chartType.equalsIgnoreCase("Bar")) {
            try {
               // The counter is incremented before it is used as the wrapper's id, so each card
               // built this way gets a new id value.
               this.activity.flagWidgetCounter = this.activity.flagWidgetCounter + 1;
               LinearLayout parent = new LinearLayout(this.activity.getApplicationContext());
               parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
               parent.setId(this.activity.flagWidgetCounter);
               // The container is passed only so the inflated layout gets matching layout params;
               // attachToRoot is false because the view is added to the wrapper explicitly below.
               View child = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_barchart, this.activity.widgetContainer, false);
               TextView titleView = child.findViewById(R.id.txt_dt_title);
               titleView.setText(this.widget.getTitle());
               BarChart barChart = child.findViewById(R.id.wid_bar_chart);
               parent.addView(child);
               this.activity.widgetContainer.addView(parent);
               JSONObject jsonResponse = new JSONObject(response);
               JSONArray ownerships = jsonResponse.getJSONArray("ownerships");
               int i;
               // An empty ownerships array skips chart setup entirely, leaving the title over an
               // empty chart.
               if(ownerships.length() >= 1) {
                  try {
                     String[] labels = new String[ownerships.length()];
                     ArrayList entries = new ArrayList();
                     // This replaces the list on every response, so the tap handler keeps this
                     // chart's own list. Position i in this list must match bar x value i, because
                     // the tap handler uses x as the index.
                     this.activity.widgetDataX = new ArrayList();
                     final ArrayList<WidgetData> widgetDataX = this.activity.widgetDataX;

                     // Example: a row {departmentName:"Ops", departmentId:"7", assetCount:3} at
                     // i=0 gives labels[0]="Ops", a bar at (0, 3), and widgetDataX[0] with name
                     // "Ops", typeid "7" and count "3".
                     for(i = 0; i < ownerships.length(); ++i) {
                        JSONObject ownership = ownerships.getJSONObject(i);
                        labels[i] = ownership.getString("departmentName");
                        entries.add(new BarEntry((float)i, (float)ownership.getInt("assetCount")));
                        WidgetData wdata = new WidgetData();
                        wdata.setName(ownership.getString("departmentName"));
                        wdata.setTypeid(ownership.getString("departmentId"));
                        wdata.setCount(ownership.getInt("assetCount") + "");
                        this.activity.widgetDataX.add(wdata);
                     }

                     BarDataSet dataSet = new BarDataSet(entries, "Assets");
                     // Alpha 0 makes the tapped bar's highlight invisible; the selection callback
                     // below still fires.
                     dataSet.setHighLightAlpha(0);
                     // A non-null default colour must be a string Color.parseColor accepts, such
                     // as "#RRGGBB". Any other value throws IllegalArgumentException, which the
                     // JSONException catch does not take, so it reaches the outer catch and the
                     // card stays empty.
                     if(this.activity.getDefaultColor(this.widget) != null) {
                        dataSet.setColor(Color.parseColor(this.activity.getDefaultColor(this.widget)));
                     } else {
                        dataSet.setColor(this.activity.getResources().getColor(R.color.darkGray));
                     }

                     // Values are switched off on the next line, so this formatter only matters if
                     // value drawing is turned on.
                     dataSet.setValueFormatter(this.activity.new IntValueFormatter());
                     dataSet.setDrawValues(false);
                     BarData barData = new BarData(dataSet);
                     XAxis xAxis = barChart.getXAxis();
                     xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                     // With five or more departments the labels are tilted by -25 degrees so
                     // neighbouring names overlap less.
                     if(ownerships.length() >= 5) {
                        xAxis.setLabelRotationAngle(-25.0F);
                     }

                     // IndexAxisValueFormatter maps x value i to labels[i]. Granularity 1 keeps
                     // the axis from labelling positions between whole x values, so each bar shows
                     // only its own department name.
                     IndexAxisValueFormatter xFormatter = new IndexAxisValueFormatter(labels);
                     xAxis.setGranularity(1.0F);
                     xAxis.setValueFormatter(xFormatter);
                     barChart.getAxisLeft().setStartAtZero(true);
                     AxisBase yAxis = barChart.getAxisLeft();
                     yAxis.setGranularityEnabled(true);
                     // Y-axis labels are truncated to ints to match the integer asset counts, so
                     // 2.0 shows as "2".
                     IAxisValueFormatter yvalues = new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float v, AxisBase axis) {
                           return "" + (int)v;
                        }
                     };
                     yAxis.setValueFormatter(yvalues);
                     barChart.getAxisRight().setEnabled(false);
                     // Data is set before fitting, animating and invalidating, which all act on
                     // the chart's current data.
                     barChart.setData(barData);
                     barChart.setFitBars(true);
                     barChart.animateXY(1000, 1000);
                     Description description = new Description();
                     description.setText("");
                     barChart.setDescription(description);
                     barChart.invalidate();
                     // The callback reads the local widgetDataX captured above rather than the
                     // activity field, so a later response that replaces the field does not change
                     // which rows this chart's taps resolve to.
                     barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight h) {
                           int index = (int)entry.getX();
                           entry.getY();
                           Intent i = new Intent(activity, AssetDwellListActivity.class);
                           WidgetData wdata = widgetDataX.get(index);
                           // The location must be a decimal integer string, since it is passed
                           // through Integer.parseInt.
                           i.putExtra("locationId", Integer.parseInt(activity.getLocation(widget)));
                           String zone = activity.getZone(widget);
                           // A zone of "null" in any letter case is sent as lowercase "null"; e.g.
                           // "NULL" becomes "null", while "12" is passed unchanged.
                           if(zone.equalsIgnoreCase("null")) {
                              i.putExtra("zonId", "null");
                           } else {
                              i.putExtra("zonId", zone);
                           }

                           // The stored departmentId must be a decimal integer string to be sent
                           // as typeId.
                           i.putExtra("typeId", Integer.parseInt(wdata.getTypeid()));
                           i.putExtra("title", widgetDataX.get(index).getName());
                           // "ownership" marks this as a department list; the asset-type handlers
                           // send "assetcount" under the same key.
                           i.putExtra("ownership", "ownership");
                           activity.startActivity(i);
                        }

                        @Override
                        public void onNothingSelected() {
                        }
                     });

                  } catch (JSONException e) {
                     e.printStackTrace();
                     // Returning inside try still runs both finally blocks, so the loading
                     // indicator is hidden.
                     return;
                  }

               }
            } catch (Exception e) {
               // Any other failure in the bar branch, such as a missing key or a bad colour, is
               // logged and leaves the already attached card without chart data.
               e.printStackTrace();
            } finally {
               // The outer finally hides it again, which has no further effect.
               PreviewNavigationActivity.loadingProgress.setVisibility(View.GONE);
            }
         } else if (this.chartType.equalsIgnoreCase("Pie")) {
            // The pie branch has no try of its own around view building, so failures here go
            // straight to the outer catch.
            ++this.activity.flagWidgetCounter;
            LinearLayout superParent = new LinearLayout(this.activity.getApplicationContext());
            LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            superParent.setLayoutParams(parentLayoutParams);
            superParent.setId(this.activity.flagWidgetCounter);
            LayoutInflater li = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pieLayout = li.inflate(R.layout.widget_piechart, this.activity.widgetContainer, false);
            TextView wTitle = pieLayout.findViewById(R.id.txt_dt_title);
            wTitle.setText(this.widget.getTitle());
            PieChart pieChart = pieLayout.findViewById(R.id.wid_pie_chart);
            superParent.addView(pieLayout);
            this.activity.widgetContainer.addView(superParent);
            JSONObject jobj = new JSONObject(response);
            JSONArray ownerships = jobj.getJSONArray("ownerships");
            int i = 0;
            if(ownerships.length() >= 1) {
               try {
                  Legend l = pieChart.getLegend();
                  ArrayList legendList = new ArrayList();
                  this.activity.widgetDataY = new ArrayList();
                  // This chart's own rows for its taps: the next response replaces widgetDataY.
                  final ArrayList<WidgetData> widgetDataY = this.activity.widgetDataY;
                  ArrayList entries = new ArrayList();

                  // Entry i gets legend colour colorPalette[i] and, through setColors below, the
                  // slice colour at the same palette position, so legend swatches line up with
                  // slices. The row index is stored as each PieEntry's data object.
                  for(i = 0; i < ownerships.length(); ++i) {
                     JSONObject ownership = ownerships.getJSONObject(i);
                     LegendEntry legendEntry = new LegendEntry();
                     legendEntry.label = ownership.getString("departmentName");
                     // colorPalette needs at least as many colours as there are entries. A
                     // shorter array throws before the legend and data are applied, leaving the
                     // card empty.
                     legendEntry.formColor = this.activity.colorPalette[i];
                     legendList.add(legendEntry);
                     entries.add(new PieEntry((float)ownership.getInt("assetCount"), Integer.valueOf(i)));
                     WidgetData wdata = new WidgetData();
                     wdata.setName(ownership.getString("departmentName"));
                     wdata.setTypeid(ownership.getString("departmentId"));
                     wdata.setCount(ownership.getInt("assetCount") + "");
                     this.activity.widgetDataY.add(wdata);
                  }

                  l.setCustom(legendList);
                  // The data set label comes from the activity's static hash_topgv map entry
                  // "displayLabel".
                  PieDataSet paramDataSet = new PieDataSet(entries, PreviewNavigationActivity.hash_topgv.get("displayLabel"));
                  paramDataSet.setValueFormatter(this.activity.new MyValueFormatter());
                  paramDataSet.setSliceSpace(2.0F);
                  PieData pieData = new PieData(paramDataSet);
                  paramDataSet.setColors(this.activity.colorPalette);
                  paramDataSet.setValueTextSize(12.0F);
                  // The legend sits below the chart, outside its drawing area, aligned right and
                  // wrapping long department lists onto extra lines.
                  l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                  l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                  l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                  l.setDrawInside(false);
                  pieChart.setData(pieData);
                  pieChart.setDrawHoleEnabled(false);
                  Description description = new Description();
                  description.setText("");
                  pieChart.setDescription(description);
                  pieChart.getLegend().setWordWrapEnabled(true);
                  pieChart.animateY(300);
                  pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                     @Override
                     public void onValueSelected(Entry entry, Highlight h) {
                        // For a pie, the highlight's x is the slice position. Example: tapping the
                        // third slice gives index 2 and reads widgetDataY.get(2).
                        int index = (int)h.getX();
                        Intent i = new Intent(activity, AssetDwellListActivity.class);
                        WidgetData wdata = widgetDataY.get(index);
                        i.putExtra("locationId", Integer.parseInt(activity.getLocation(widget)));
                        String zone = activity.getZone(widget);
                        if(zone.equalsIgnoreCase("null")) {
                           i.putExtra("zonId", "null");
                        } else {
                           i.putExtra("zonId", zone);
                        }

                        i.putExtra("typeId", Integer.parseInt(wdata.getTypeid()));
                        i.putExtra("title", widgetDataY.get(index).getName());
                        // The same "ownership" marker as the bar branch tells the dwell list that
                        // the id is a department.
                        i.putExtra("ownership", "ownership");
                        activity.startActivity(i);
                     }

                     @Override
                     public void onNothingSelected() {
                     }
                  });

               } catch (Exception e) {
                  // A failure while building the pie is logged, and the card may be left with
                  // partial settings or no data.
                  e.printStackTrace();
               }
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Runs for every chart type, including unrecognised ones that built no card.
         PreviewNavigationActivity.loadingProgress.setVisibility(View.GONE);
      }

   }
}
