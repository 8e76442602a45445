// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.utils;

/** The drawing area; handed to value formatters. Nothing is drawn here, so it holds nothing. */
public class ViewPortHandler {
}
