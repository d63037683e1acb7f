package org.syroren.Gazimustafakemal;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

/**
 * <p>Utilty functions for placing a semi-transparent scrim over an image.</p>
 */
public class ScrimUtil {

    private ScrimUtil(){}

    /**
     * Holds up to 10 drawables. Callers passing equal arguments get the same Drawable instance, so
     * any state set on it is shared.
     */
    private static final LruCache<Integer, Drawable> cubicGradientScrimCache = new LruCache<Integer, Drawable>(10);

    /**
     * <p>Create a Drawable that can be used as a cubic gradient for a scrim.</p>
     *
     * <p>The gradient goes from gravity -> end colour (same colour, different alpha)</p>
     *
     * @param endColor The color to fade the gradient to
     * @param numStops The number of steps to split the gradient in to
     * @param gravity Defines the end point for the gradient. Valid values are all combinations of {@code Gravity.TOP, Gravity.BOTTOM, Gravity.LEFT, Gravity.RIGHT}, e.g. {@code Gravity.TOP | Gravity.LEFT}.
     * @return A Drawable that can be used to create a scrim.
     */
    public static Drawable makeCubicGradientScrimDrawable (int endColor, int numStops, int gravity) {
        // At least two stops, since x divides by numStopsClamped - 1. The cache key uses the raw
        // numStops, so 0, 1 and 2 are cached separately.
        int numStopsClamped = Math.max(numStops, 2);

        float x0;
        float x1;
        float y0;
        float y1;

        //use prime number as a multiplier to reduce cache clashes
        int cacheKey = ((endColor * 31) + numStops) * 31 + gravity;

        Drawable cached = cubicGradientScrimCache.get(cacheKey);
        if (cached != null)
        {
            return cached;
        }

        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());

        final int[] stopColors = new int[numStopsClamped];

        int red = Color.red(endColor);
        int green = Color.green(endColor);
        int blue = Color.blue(endColor);
        int alpha = Color.alpha(endColor);

        for (int i = 0; i < numStopsClamped; i++) {
            // Opacity follows x cubed. For example, 4 stops and alpha 255 give x = 0, 1/3, 2/3, 1
            // and alphas 0, 9, 75, 255.
            float x = i * 1f / (numStopsClamped - 1);
            float opacity = MathUtil.constrain(0, 1, (float)Math.pow(x, 3));
            stopColors[i] = Color.argb((int)(opacity * alpha)        , red, green, blue);
        }

        // The gradient runs from (x0, y0), fully transparent, to (x1, y1), at full alpha, so the
        // gravity side is opaque. With no horizontal or vertical gravity, that axis stays flat.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x0 = 1;
                x1 = 0;
                break;
            case Gravity.RIGHT:
                x0 = 0;
                x1 = 1;
                break;
            default:
                x0 = 0;
                x1 = 0;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y0 = 1;
                y1 = 0;
                break;
            case Gravity.BOTTOM:
                y0 = 0;
                y1 = 1;
                break;
            default:
                y0 = 0;
                y1 = 0;
        }

        paint.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Fractions are scaled to the real size each time the drawable is resized.
                return new LinearGradient(width * x0, height * y0, width * x1, height * y1,
                        stopColors, null, Shader.TileMode.CLAMP);
            }
        });

        cubicGradientScrimCache.put(cacheKey, paint);

        return paint;
    }
}
