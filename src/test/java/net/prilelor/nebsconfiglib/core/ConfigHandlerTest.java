/*
 * Checks ConfigHandler's life cycle through its builder and NebsConfigLib.createConfig: where the
 * JSON file goes, that defaults are written on first load, that saved values come back in a fresh
 * handler, and that reset restores defaults and persists them. Broken or unreadable files must
 * give defaults and be left byte for byte as they were. It also pins down which fields count as
 * entries: only those carrying @ConfigEntry that the class itself declares.
 */
package net.prilelor.nebsconfiglib.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.prilelor.nebsconfiglib.NebsConfigLib;
import net.prilelor.nebsconfiglib.api.ConfigColor;
import net.prilelor.nebsconfiglib.api.ConfigEntry;
import net.prilelor.nebsconfiglib.api.ConfigRange;

class ConfigHandlerTest {

    public static class MyConfig {
        @ConfigEntry(name = "Speed", description = "Move speed", category = "Movement")
        @ConfigRange(min = 0.1, max = 5.0, step = 0.1)
        public double speed = 1.0;

        @ConfigEntry(name = "Title")
        public String title = "Hello";

        public int notAnEntry = 3;
    }

    /**
     * Inherits speed and title but declares only theme, which lets the subclass case show that
     * inherited entries are not reported.
     */
    public static class ColorConfig extends MyConfig {
        @ConfigEntry(name = "Theme")
        @ConfigColor(alpha = true)
        public int theme = 0xFF00FF00;
    }

    @Test
    void createConfigWritesDefaultsThenReadsSavesAndResets() throws IOException {
        // createConfig resolves "keepmod" to keepmod.json in Fabric's config directory; the file
        // is deleted first because this path is shared across runs and the default-writing step
        // must really run.
        Path path = FabricLoader.getInstance().getConfigDir().resolve("keepmod.json");
        Files.deleteIfExists(path);

        ConfigHandler<MyConfig> first = NebsConfigLib.createConfig(MyConfig.class, "keepmod");
        assertEquals(path, first.getConfigPath());
        // The match relies on the pretty-printed form with a space after the colon.
        assertTrue(Files.readString(path).contains("\"speed\": 1.0"));

        first.get().speed = 2.5;
        first.save();
        ConfigHandler<MyConfig> next = NebsConfigLib.createConfig(MyConfig.class, "keepmod");
        assertEquals(2.5, next.get().speed);

        next.reset();
        assertEquals(1.0, next.get().speed);
        // A third, fresh handler also reads 1.0, so reset rewrote the file and not only the
        // in-memory object.
        assertEquals(1.0, NebsConfigLib.createConfig(MyConfig.class, "keepmod").get().speed);
    }

    @Test
    void emptyMalformedOrUnreadableFileGivesDefaultsAndStaysAsItIs(@TempDir Path dir) throws IOException {
        // Three failure shapes: an empty file, truncated JSON, and a string where a number is
        // expected.
        for (String content : new String[] {"", "{ \"speed\": ", "{ \"speed\": \"fast\" }"}) {
            Path path = dir.resolve("broken.json");
            Files.writeString(path, content);
            ConfigHandler<MyConfig> handler = ConfigHandler.builder(MyConfig.class).path(path).build();
            assertEquals(1.0, handler.get().speed);
            assertEquals(content, Files.readString(path));
        }
        // A folder where the file should be cannot be read.
        assertEquals("Hello", ConfigHandler.builder(MyConfig.class).path(dir).build().get().title);
    }

    @Test
    void builderTakesPathThenFileNameThenClassName(@TempDir Path dir) {
        Path custom = dir.resolve("sub/custom.json");
        // path wins over fileName even when fileName is set first, and the missing sub directory
        // is created when the defaults are written.
        assertEquals(custom, ConfigHandler.builder(MyConfig.class).fileName("ignored").path(custom).build().getConfigPath());
        assertTrue(Files.exists(custom));

        Path configDir = FabricLoader.getInstance().getConfigDir();
        assertEquals(configDir.resolve("named.json"),
                ConfigHandler.builder(MyConfig.class).fileName("named.json").build().getConfigPath());
        // With neither set, the name is the class's simple name plus .json.
        assertEquals(configDir.resolve("MyConfig.json"),
                ConfigHandler.builder(MyConfig.class).build().getConfigPath());
    }

    @Test
    void defaultsFactoryGivesTheFirstFileAndTheReset(@TempDir Path dir) throws IOException {
        ConfigHandler<MyConfig> handler = ConfigHandler.builder(MyConfig.class)
                .path(dir.resolve("preset.json"))
                .defaults(() -> {
                    MyConfig preset = new MyConfig();
                    preset.title = "Preset";
                    return preset;
                })
                .build();
        // The supplier's object is what the first build writes, and reset later rebuilds from it
        // rather than from the no-argument constructor.
        assertTrue(Files.readString(handler.getConfigPath()).contains("\"title\": \"Preset\""));
        handler.get().title = "Changed";
        handler.reset();
        assertEquals("Preset", handler.get().title);
    }

    @Test
    void configFieldsAreTheClassOwnAnnotatedFields(@TempDir Path dir) {
        Map<String, Field> fields = Arrays.stream(ConfigHandler.builder(MyConfig.class)
                        .path(dir.resolve("fields.json")).build().getConfigFields())
                .collect(Collectors.toMap(Field::getName, Function.identity()));
        // notAnEntry is absent, so only annotated fields are listed.
        assertEquals(java.util.Set.of("speed", "title"), fields.keySet());
        ConfigEntry speed = fields.get("speed").getAnnotation(ConfigEntry.class);
        assertEquals("Move speed", speed.description());
        assertEquals("Movement", speed.category());
        assertEquals(5.0, fields.get("speed").getAnnotation(ConfigRange.class).max());
        // An entry with no category lands in General.
        assertEquals("General", fields.get("title").getAnnotation(ConfigEntry.class).category());

        Field[] subclass = ConfigHandler.builder(ColorConfig.class)
                .path(dir.resolve("color.json")).build().getConfigFields();
        // Only theme comes back for ColorConfig; speed and title are inherited and skipped.
        assertEquals(1, subclass.length);
        assertTrue(subclass[0].getAnnotation(ConfigColor.class).alpha());
    }
}
