package com.engine.parser.core.graphics.effect;

import java.util.Random;

/**
 * Random helpers for particle effects.
 */
public final class RandomUtil {
    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    /**
     * Uniform between min and max; the bounds may come in either order.
     */
    public static float random(float min, float max) {
        // nextFloat lies in [0, 1), so min is reachable and max is not. random(2, 6) spans 2 to
        // under 6.
        return min + (max - min) * RANDOM.nextFloat();
    }

    public static boolean chance(float p) {
        return RANDOM.nextFloat() < p;
    }

    /**
     * base varied by up to ±variance of itself: base × (1 + variance × r), r uniform in [-1, 1].
     */
    public static float randomRange(float base, float variance) {
        // Example: base 10 with variance 0.2 gives 8 to under 12.
        return base * (1.0f + variance * (RANDOM.nextFloat() * 2.0f - 1.0f));
    }
}
