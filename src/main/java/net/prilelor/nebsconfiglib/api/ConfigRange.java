package net.prilelor.nebsconfiglib.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to define the valid range for numeric config fields.
 * Works with {@link ConfigEntry} fields of type int, float or double.
 *
 * <pre>{@code
 * @ConfigEntry(name = "Speed")
 * @ConfigRange(min = 0.1, max = 5.0, step = 0.1)
 * public double speed = 1.0;
 * }</pre>
 *
 * @see ConfigEntry
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigRange {

    /**
     * Minimum value (inclusive).
     */
    double min() default 0.0;

    /**
     * Maximum value (inclusive).
     */
    double max() default 1.0;

    /**
     * Step increment for slider GUI.
     */
    double step() default 0.01;
}
