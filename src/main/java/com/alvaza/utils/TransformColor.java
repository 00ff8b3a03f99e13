/*
 * Shifts the hue of an ARGB color int. tone unpacks the color into a Pixel and rgbToHsv fills that
 * Pixel's hue, saturation and value from its channels. The hue is then moved, and hslToRgb writes
 * the channels back from those same public fields, so the two conversions must run in that order.
 * Alpha passes through unchanged.
 */
package com.alvaza.utils;

import android.graphics.Color;

public class TransformColor {
    public final static double MAX_RGB = 255.0;

    /**
     * rgb 2 hsv
     *
     * @param pixel : pixel
     */
    public static void rgbToHsv(Pixel pixel) {

        float r = pixel.red / 255.0f;
        float b = pixel.blue / 255.0f;
        float g = pixel.green / 255.0f;

        float max = Math.max(r, Math.max(b, g));
        float c = max - Math.min(r, Math.min(b, g));

        float absC = Math.abs(c);

        float h = 0;
        float s;
        // A chroma below 1e-7 means a grey, whose hue stays 0.
        if (absC < 1.0E-7f) {
            h = 0;
        } else {

            // The three max checks run in sequence and each overwrites h, so on a tie the green
            // branch wins over blue and blue over red. For example, r=g=1, b=0 gives 60 from both
            // the red and the green branch.
            if (Math.abs(max - r) < 1.0E-7f) {
                h = (g - b) / c;
                // Only the red sector can go negative. For r=1, g=0, b=0.5 the ratio is -0.5,
                // which wraps to 5.5 and then 330 degrees, keeping every hue in [0, 360).
                h = h % 6.0f;
                if (h < 0) {
                    h += 6.0f;
                }
                h *= 60.0f;
            }
            if (Math.abs(max - b) < 1.0E-7f) {
                h = (r - g) / c + 4;
                h *= 60;
            }
            if (Math.abs(max - g) < 1.0E-7f) {
                h = (b - r) / c + 2;
                h *= 60;
            }
        }
        // s
        if (Math.abs(max) < 1.0E-7f) {
            s = 0;
        } else {
            s = c / max;
        }

        pixel.hue = h;
        pixel.saturation = s;
        pixel.value = max;
    }

    /**
     * hsl to rgb
     *
     * @param pixel : pixel
     */
    public static void hslToRgb(Pixel pixel) {

        double red = 0;
        double green = 0;
        double blue = 0;

        double hue = pixel.hue;

        // These are the HSV relations: chroma = value*saturation, and m lifts every channel. For
        // hue 90, s=1, v=1: chroma 1, x = 1-|1.5%2-1| = 0.5, giving r=0.5, g=1, b=0, which becomes
        // 127, 255, 0 because the int cast truncates.
        double chroma = pixel.value * pixel.saturation;
        double x = chroma * (1 - Math.abs(hue / 60.0 % 2 - 1));
        double m = pixel.value - chroma;

        // Hue picks one of six 60-degree sectors; a hue of 360 or more matches none, leaving each
        // channel at m.
        if (hue < 60) {
            red = chroma;
            green = x;
        } else if ((hue >= 60) && (hue < 120)) {
            red = x;
            green = chroma;
        } else if ((hue >= 120) && (hue < 180)) {
            green = chroma;
            blue = x;
        } else if ((hue >= 180) && (hue < 240)) {
            green = x;
            blue = chroma;
        } else if ((hue >= 240) && (hue < 300)) {
            red = x;
            blue = chroma;
        } else if ((hue >= 300) && (hue < 360)) {
            red = chroma;
            blue = x;
        }
        pixel.red = (int) ((red + m) * MAX_RGB);
        pixel.green = (int) ((green + m) * MAX_RGB);
        pixel.blue = (int) ((blue + m) * MAX_RGB);
    }

    /**
     * 调整色调
     *
     * @param rgb  rgb
     * @param tone tone offset in 60-degree steps
     * @return rgb
     */
    public static int tone(int rgb, float tone) {
        Pixel p = new Pixel();
        p.setRgb(rgb);
        rgbToHsv(p);

        // The hue is snapped down to a multiple of 60 before shifting, so 200 becomes 180 and tone
        // 1 then gives 240. Adding 360 before the second modulo keeps negative shifts in range:
        // tone -4 on 180 gives -60, then 300.
        p.hue = p.hue - p.hue % 60.0;
        p.hue = ((p.hue + 60.0f * tone) % 360.0 + 360.0) % 360.0;

        hslToRgb(p);
        return p.getRgb();
    }

    public static class Pixel {
        private int color;

        public int red;
        public int green;
        public int blue;
        public int alpha = 0xff;

        public double hue;
        public double saturation;
        public double value;

        public void setRgb(int rgb) {
            alpha = Color.alpha(rgb);
            red = Color.red(rgb);
            green = Color.green(rgb);
            blue = Color.blue(rgb);
            color = rgb;
        }

        public int getRgb() {
            color = Color.argb(alpha, red, green, blue);
            return color;
        }


    }

}
