package condition.core.com.utils;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

import condition.core.com.R;
import condition.core.com.activities.PreviewNavigationActivity;

/**
 * Pop-up of the temperature line chart: the highlighted value and, below it, the time of that
 * point, taken at the entry's x from the chart's own times (PreviewNavigationActivity.timeDisplay1
 * where none are given).
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvContent;
    private final List<String> timeLabels;

    public MyMarkerView(Context context, int layoutResource) {
        this(context, layoutResource, PreviewNavigationActivity.timeDisplay1);
    }

    public MyMarkerView(Context context, int layoutResource, List<String> timeLabels) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
        this.timeLabels = timeLabels;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(e.getY() + "\n" + timeLabels.get((int) e.getX()));
        super.refreshContent(e, highlight);
    }
}
