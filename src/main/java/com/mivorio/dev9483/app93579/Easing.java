/*
 * Cubic ease-out: t=0 gives 0, t=d gives c, and t=d/2 gives 0.875c.
 */
package com.mivorio.dev9483.app93579;

public final class Easing
{
    public static float easeOutCubic(float t, float c, float d)
    {
        t /= d;
        t--;
        return c*(t*t*t + 1) + 0.0f;
    }
}
