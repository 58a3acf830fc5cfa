/*
 * Reads the bundled fabric.mod.json the way the loader would and checks its id, version and
 * client-only environment. It then builds the first class listed under the client entrypoints
 * through its no-argument constructor and calls onInitializeClient, so a wrong class name, a
 * missing constructor or a class that is not a ClientModInitializer fails here.
 */
package net.prilelor.nebsconfiglib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.prilelor.nebsconfiglib.NebsConfigLib;

class NebsconfiglibClientTest {

    @Test
    void loaderStartsTheClientEntrypointFromTheModMetadata() throws Exception {
        try (Reader reader = new InputStreamReader(
                getClass().getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            assertEquals("nebsconfiglib", mod.get("id").getAsString());
            // The metadata version must equal NebsConfigLib.VERSION, so the two have to change
            // together.
            assertEquals(NebsConfigLib.VERSION, mod.get("version").getAsString());
            assertEquals("client", mod.get("environment").getAsString());
            String entrypoint = mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
            ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance())
                    .onInitializeClient();
        }
    }
}
