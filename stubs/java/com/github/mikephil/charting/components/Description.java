// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, no registry serves it):
// the description text drawn in the chart's lower right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private final String text = "Description Label";

    public String getText() {
        return text;
    }
}
