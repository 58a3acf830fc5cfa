package net.prilelor.nebsconfiglib.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an {@code int} field as containing color information within the ARGB format
 * (0xAARRGGBB). This annotation can be used to configure the color picker line with
 * additional options.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigColor {
    /** Whether an opacity (alpha channel) slider should be enabled. */
    boolean alpha() default false;

    /** Whether a hex input field should be visible. */
    boolean hexInput() default false;
}
