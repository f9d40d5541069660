// Stand-in for Minecraft's (ranged) Attribute: a default value and the range its values are kept in.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(double defaultValue, double minValue, double maxValue) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }
}
