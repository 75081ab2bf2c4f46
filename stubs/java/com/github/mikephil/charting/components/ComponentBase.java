// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, no registry serves it):
// a part of the chart that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
