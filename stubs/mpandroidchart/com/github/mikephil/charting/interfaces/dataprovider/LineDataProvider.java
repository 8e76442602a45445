// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.interfaces.dataprovider;

/** The chart a line data set belongs to, as handed to an IFillFormatter. */
public interface LineDataProvider {
}
