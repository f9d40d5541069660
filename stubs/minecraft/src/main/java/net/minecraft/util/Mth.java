// Stand-in for Minecraft's Mth: the maths helpers the mods call.
package net.minecraft.util;

public final class Mth {
    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }
}
