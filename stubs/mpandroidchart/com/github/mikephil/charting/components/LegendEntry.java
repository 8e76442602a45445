// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.components;

public class LegendEntry {

    public String label;
    public int formColor;
}
