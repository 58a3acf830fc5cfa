package net.prilelor.nebsconfiglib.example;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.prilelor.nebsconfiglib.NebsConfigLib;
import net.prilelor.nebsconfiglib.api.ConfigEntry;
import net.prilelor.nebsconfiglib.api.ConfigRange;
import net.prilelor.nebsconfiglib.core.ConfigHandler;

/**
 * The start: does the host's part, as the loader starting the client entrypoints that
 * fabric.mod.json names, then what a client mod does with the library: keeps a config, builds
 * its screen, shows it and gets one click on an entry and one on Done, as the game delivers them.
 */
public class ExampleClient {

    /**
     * Each annotated field becomes an entry; the slider below repeats speed's 0.5 to 5.0 range and
     * 0.5 step by hand, as addSlider takes its bounds as arguments.
     */
    public static class ExampleConfig {
        @ConfigEntry(name = "Enabled", description = "Turns the mod on")
        public boolean enabled = true;

        @ConfigEntry(name = "Speed", description = "Move speed")
        @ConfigRange(min = 0.5, max = 5.0, step = 0.5)
        public double speed = 1.0;

        @ConfigEntry(name = "HUD Title")
        public String title = "Example";
    }

    public static void main(String[] args) throws Exception {
        // Starts every client entrypoint named in fabric.mod.json by reflection; each class needs
        // a no-argument constructor and must be a ClientModInitializer, or the cast throws.
        try (Reader reader = new InputStreamReader(
                ExampleClient.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ClientModInitializer initializer = (ClientModInitializer) Class.forName(entrypoint.getAsString())
                        .getDeclaredConstructor().newInstance();
                initializer.onInitializeClient();
                System.out.println("Started " + mod.get("id").getAsString() + ": " + entrypoint.getAsString());
            }
        }

        // On a first run this writes the defaults, so the file can be read right away.
        ConfigHandler<ExampleConfig> config = NebsConfigLib.createConfig(ExampleConfig.class, "example");
        System.out.println("Before, " + config.getConfigPath() + ":\n" + Files.readString(config.getConfigPath()));

        Screen screen = NebsConfigLib.screenBuilder("Example Settings")
                .addToggle("Enabled", () -> config.get().enabled, v -> config.get().enabled = v)
                .addSlider("Speed", 0.5, 5.0, 0.5, () -> config.get().speed, v -> config.get().speed = v)
                .addTextField("HUD Title", () -> config.get().title, v -> config.get().title = v)
                .setSaveHandler(config::save)
                .build();
        // Shown as the current screen before any click, so the clicks below land on the laid-out
        // entries.
        Minecraft.getInstance().setScreenAndShow(screen);

        // At 854x480 the content starts at x 263, y 60; the toggle row follows the 20 px
        // "General" header, and Done is centred 32 px above the panel's bottom at y 450.
        screen.mouseClicked(new MouseButtonEvent(300, 85, 1), false);
        // Done runs config::save, so the second read shows the Enabled toggle's new value.
        screen.mouseClicked(new MouseButtonEvent(427, 428, 1), false);

        System.out.println("After clicking Enabled and Done:\n" + Files.readString(config.getConfigPath()));
    }
}
