// Stand-in for the obfuscated XM UI helper com.a.b: a(context, sp) converts sp to px.
package com.a;

import android.content.Context;

public class b {
    public static float a(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
