// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, no registry serves it):
// the legend (a colour box and the label of each entry) drawn below the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
