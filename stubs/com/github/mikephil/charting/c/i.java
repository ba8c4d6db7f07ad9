// Stand-in for MPAndroidChart's YAxis (obfuscated name).
package com.github.mikephil.charting.c;

public class i extends com.github.mikephil.charting.c.a {
}
