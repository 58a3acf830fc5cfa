package net.prilelor.nebsconfiglib.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a field as a configurable entry in a config POJO.
 * {@link net.prilelor.nebsconfiglib.core.ConfigHandler#getConfigFields()}
 * returns all declared fields carrying this annotation.
 *
 * <pre>{@code
 * @ConfigEntry(name = "Speed", description = "Mining speed", category = "General")
 * public double speed = 1.0;
 * }</pre>
 *
 * @see ConfigRange
 * @see ConfigColor
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigEntry {

    /**
     * Name of this entry.
     */
    String name() default "";

    /**
     * A short description of what this config does.
     */
    String description() default "";

    /**
     * GUI category/group for organizing entries.
     */
    String category() default "General";
}
