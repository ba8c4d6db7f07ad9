// Stand-in for MPAndroidChart's Legend (never named by the app).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
