// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IDataSet<E extends Entry> {

    List<E> getValues();

    String getLabel();

    List<Integer> getColors();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();

    YAxis.AxisDependency getAxisDependency();
}
