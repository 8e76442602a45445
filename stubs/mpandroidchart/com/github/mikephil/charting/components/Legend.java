// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** Keeps the custom entries (label and colour) it is given; layout settings are not kept. */
public class Legend extends ComponentBase {

    public enum LegendForm { LINE }

    public enum LegendVerticalAlignment { CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL, HORIZONTAL }

    private List<LegendEntry> entries = new ArrayList<>();

    public void setCustom(List<LegendEntry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public List<LegendEntry> getEntries() {
        return entries;
    }

    public void setForm(LegendForm form) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean inside) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setFormSize(float size) {
    }
}
