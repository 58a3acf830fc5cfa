package net.prilelor.nebsconfiglib.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.prilelor.nebsconfiglib.api.ConfigEntry;

/**
 * Core config managing system.
 * Handles loading, saving, and providing access to a config POJO of type {@code T}.
 *
 * <pre>{@code
 * // Create a handler
 * ConfigHandler<MyConfig> config = ConfigHandler.builder(MyConfig.class)
 *     .fileName("mymod")
 *     .defaults(MyConfig::new)
 *     .build();
 *
 * // Read config
 * double speed = config.get().speed;
 *
 * // Modify and save
 * config.get().speed = 2.5;
 * config.save();
 * }</pre>
 *
 * @param <T> the config POJO type (must have a no-arg constructor)
 */
public class ConfigHandler<T> {

    private final Class<T> configClass;
    private final Supplier<T> defaultFactory;
    private final Path configPath;
    private final Gson gson;
    private T instance;

    /**
     * Gson is built once per handler; serializeNulls keeps null fields as explicit keys in the
     * file instead of dropping them.
     */
    private ConfigHandler(Class<T> configClass, Supplier<T> defaultFactory, Path configPath) {
        this.configClass = configClass;
        this.defaultFactory = defaultFactory;
        this.configPath = configPath;
        this.gson = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    }

    /**
     * Creates a new builder for {@link ConfigHandler}.
     *
     * @param configClass the class of the config POJO
     * @param <T>         the config POJO type
     * @return a new builder instance
     */
    public static <T> Builder<T> builder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    /**
     * Loads the config from the JSON file on disk.
     * If the file doesn't exist, calls the default factory and saves defaults.
     * If reading the file fails or it holds no object, falls back to defaults.
     */
    public void load() {
        // A read failure, malformed JSON and a word in a number field are all logged and give
        // defaults; the file on disk is left as it is.
        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath);
                this.instance = gson.fromJson(json, configClass);
                // fromJson returns null for an empty or whitespace-only file, so defaults are used
                // here, though not written back to disk.
                if (this.instance == null) {
                    this.instance = defaultFactory.get();
                }
            } catch (IOException | JsonParseException | NumberFormatException e) {
                System.err.println("[NebsConfigLib] Failed to load config: " + e.getMessage());
                this.instance = defaultFactory.get();
            }
        } else {
            // A missing file is the only case where defaults are saved at once, so a first run
            // always leaves a file to edit.
            this.instance = defaultFactory.get();
            save(); // Create default config file
        }
    }

    /**
     * Saves the current config instance to the JSON file on disk.
     * Creates parent directories if they don't exist.
     */
    public void save() {
        try {
            // Creating the parent directories first lets a custom path in a new folder work; a bare
            // file name has no parent and is written in the working directory. A write failure is
            // only logged, so callers cannot tell whether the save happened.
            if (configPath.getParent() != null) Files.createDirectories(configPath.getParent());
            String json = gson.toJson(instance);
            Files.writeString(configPath, json);
        } catch (IOException e) {
            System.err.println("[NebsConfigLib] Failed to save config: " + e.getMessage());
        }
    }

    /**
     * Gets the current config instance. Loads from disk if not yet loaded.
     *
     * @return the config instance (never null after first access)
     */
    public T get() {
        // Lazily reloads when load left the instance null, which can happen if the default factory
        // returns null; in that case get keeps retrying.
        if (instance == null) {
            load();
        }
        return instance;
    }

    /**
     * Resets the config to default values and saves to disk.
     */
    public void reset() {
        // Replaces the instance instead of editing it, so callers holding the previous object keep
        // the old values.
        this.instance = defaultFactory.get();
        save();
    }

    /**
     * Returns the path where this config is saved.
     */
    public Path getConfigPath() {
        return configPath;
    }

    /**
     * Returns the config class of this handler.
     */
    public Class<T> getConfigClass() {
        return configClass;
    }

    /**
     * Scans the config class for all {@link ConfigEntry}-annotated fields.
     *
     * @return array of annotated fields
     */
    public Field[] getConfigFields() {
        // Only the class's own declared fields are scanned; annotated fields in superclasses are
        // not returned.
        return Arrays.stream(configClass.getDeclaredFields())
                .filter(f -> f.isAnnotationPresent(ConfigEntry.class))
                .toArray(Field[]::new);
    }

    /**
     * Builder for {@link ConfigHandler}.
     *
     * @param <T> the config POJO type
     */
    public static class Builder<T> {
        private final Class<T> configClass;
        private Supplier<T> defaultFactory;
        private String fileName;
        private Path customPath;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        /**
         * Sets the factory for creating default config instances.
         * If not called, uses the no-arg constructor via reflection.
         *
         * @param factory the default instance supplier
         * @return this builder
         */
        public Builder<T> defaults(Supplier<T> factory) {
            this.defaultFactory = factory;
            return this;
        }

        /**
         * Sets the config file name.
         * The {@code .json} extension is appended if missing.
         * File is placed in {@code .minecraft/config/}.
         *
         * @param name the file name, with or without extension
         * @return this builder
         */
        public Builder<T> fileName(String name) {
            // Appends the extension unless it is already there, so "mymod" and "mymod.json" both
            // give mymod.json; the match is case-sensitive, so "mymod.JSON" becomes
            // "mymod.JSON.json".
            this.fileName = name.endsWith(".json") ? name : name + ".json";
            return this;
        }

        /**
         * Sets a custom file path for the config (overrides {@link #fileName}).
         *
         * @param path the full path to the config file
         * @return this builder
         */
        public Builder<T> path(Path path) {
            this.customPath = path;
            return this;
        }

        /**
         * Builds the {@link ConfigHandler} and loads the config from disk.
         *
         * @return the config handler instance
         */
        public ConfigHandler<T> build() {
            if (defaultFactory == null) {
                // The reflective constructor is looked up on every call, so a class without an
                // accessible no-arg constructor fails only when defaults are first needed, inside
                // build via load.
                defaultFactory = () -> {
                    try {
                        return configClass.getDeclaredConstructor().newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException("Failed to create default config instance", e);
                    }
                };
            }

            Path path;
            // Precedence is custom path, then file name, then the class simple name plus .json in
            // the Fabric config directory.
            if (customPath != null) {
                path = customPath;
            } else if (fileName != null) {
                path = FabricLoader.getInstance().getConfigDir().resolve(fileName);
            } else {
                // Default: {configClass.simpleName}.json
                path = FabricLoader.getInstance().getConfigDir()
                        .resolve(configClass.getSimpleName() + ".json");
            }

            ConfigHandler<T> handler = new ConfigHandler<>(configClass, defaultFactory, path);
            // Loading happens here, so build does file input and output and can throw if creating
            // defaults fails.
            handler.load();
            return handler;
        }
    }
}
