// Stand-in for the uni-app resource helper (host program, not rebuilt): parses CSS colours.
package io.dcloud.feature.uniapp.utils;

import android.graphics.Color;

public class UniResourceUtils {
    /** #rgb, #rrggbb, #aarrggbb, rgb(r,g,b), rgba(r,g,b,a) and colour names; else the default. */
    public static int getColor(String color, int defaultColor) {
        if (color == null) return defaultColor;
        String c = color.trim().toLowerCase();
        try {
            if (c.matches("#[0-9a-f]{3}")) {
                c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
            }
            if (c.startsWith("rgb")) {
                int open = c.indexOf('('), close = c.indexOf(')');
                String[] p = c.substring(open + 1, close).split(",");
                boolean alpha = c.startsWith("rgba(");
                if (p.length != (alpha ? 4 : 3)) return defaultColor;
                int a = alpha ? Math.round(Float.parseFloat(p[3].trim()) * 255) : 255;
                int[] v = new int[3];
                for (int i = 0; i < 3; i++) v[i] = Integer.parseInt(p[i].trim());
                for (int x : new int[]{a, v[0], v[1], v[2]}) if (x < 0 || x > 255) return defaultColor;
                return Color.argb(a, v[0], v[1], v[2]);
            }
            return Color.parseColor(c);
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }
}
