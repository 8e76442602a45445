package condition.core.com.utils;

import android.content.Context;

import condition.core.com.activities.PreviewNavigationActivity;

/** MyMarkerView for the two-series chart, with times from PreviewNavigationActivity.timeDisplay6. */
public class MyMarkerViewCombined extends MyMarkerView {

    public MyMarkerViewCombined(Context context, int layoutResource) {
        super(context, layoutResource, PreviewNavigationActivity.timeDisplay6);
    }
}
