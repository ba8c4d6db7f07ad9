// Stand-in for MPAndroidChart's Description (never named by the app; the app sets none).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
