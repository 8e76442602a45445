package condition.core.com.utils;

import android.content.Context;

import condition.core.com.activities.PreviewNavigationActivity;

/** MyMarkerView for the multi-line chart, with times from PreviewNavigationActivity.timeDisplay22. */
public class MyMarkerViewMultiLine extends MyMarkerView {

    public MyMarkerViewMultiLine(Context context, int layoutResource) {
        super(context, layoutResource, PreviewNavigationActivity.timeDisplay22);
    }
}
