package net.prilelor.nebsconfiglib;

import net.prilelor.nebsconfiglib.core.ConfigHandler;
import net.prilelor.nebsconfiglib.gui.ConfigScreenBuilder;

/**
 * nebsconfiglib — Public API entry point.
 * <p>
 * <b>Core:</b> Annotation-based config entries + JSON persistence.
 * <b>GUI:</b> Fluent builder API for creating config screens.
 * <p>
 * <b>Quick start:</b>
 * <pre>{@code
 * // 1. Define your config class
 * public class MyConfig {
 *     @ConfigEntry(name = "Speed", description = "Move speed")
 *     @ConfigRange(min = 0.1, max = 5.0, step = 0.1)
 *     public double speed = 1.0;
 * }
 *
 * // 2. Register
 * ConfigHandler<MyConfig> config = NebsConfigLib.createConfig(MyConfig.class, "mymod");
 *
 * // 3. Use
 * double speed = config.get().speed;
 * }</pre>
 *
 * @see ConfigHandler
 * @see net.prilelor.nebsconfiglib.api.ConfigEntry
 * @see net.prilelor.nebsconfiglib.api.ConfigRange
 */
public final class NebsConfigLib {

    /** Library version. */
    public static final String VERSION = "1.0.0";

    /**
     * Private so the class stays a static-only entry point; every call goes through createConfig
     * or screenBuilder.
     */
    private NebsConfigLib() {
        // Utility class — no instances
    }

    /**
     * Creates and loads a new config handler for the given config class.
     * <p>
     * The config file will be saved as {@code {fileName}.json} in
     * {@code .minecraft/config/}.
     *
     * @param configClass the class containing {@link net.prilelor.nebsconfiglib.api.ConfigEntry}-annotated fields
     * @param fileName    the file name WITHOUT extension (e.g. {@code "mymod"})
     * @param <T>         the config class type
     * @return a new {@link ConfigHandler} instance, already loaded from disk
     */
    public static <T> ConfigHandler<T> createConfig(Class<T> configClass, String fileName) {
        // No default factory is set here, so defaults come from the config class's no-arg
        // constructor, and the returned handler has already read or created its file.
        return ConfigHandler.builder(configClass)
                .fileName(fileName)
                .build();
    }

    /**
     * Starts building a config screen with the fluent API.
     * <p>
     * Example:
     * <pre>{@code
     * NebsConfigLib.screenBuilder("Mining Helper")
     *     .setParent(this)
     *     .category("General")
     *         .addSlider("Speed", 0.1, 5.0, 0.1, () -> config.get().speed,
     *             v -> config.get().speed = v)
     *         .addToggle("WASD Mode", () -> config.get().wasd,
     *             v -> config.get().wasd = v)
     *         .addTextField("HUD Title", () -> config.get().title,
     *             v -> config.get().title = v)
     *     .category("Visuals")
     *         .addColorPicker("Theme", () -> config.get().themeColor,
     *             v -> config.get().themeColor = v)
     *     .setSaveHandler(config::save)
     *     .build();
     * }</pre>
     *
     * @param title the screen title
     * @return a new {@link ConfigScreenBuilder}
     */
    public static ConfigScreenBuilder screenBuilder(String title) {
        // Thin delegate; the returned builder holds no save handler until setSaveHandler is
        // called, so its screen has nothing to save through unless one is given.
        return ConfigScreenBuilder.create(title);
    }
}
