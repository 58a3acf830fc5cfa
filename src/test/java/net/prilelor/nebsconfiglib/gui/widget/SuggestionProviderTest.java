/*
 * Checks how SuggestionProvider matches a query and how it orders and limits results, across
 * lists, registries, the current world and combined or filtered providers. Biome lookups read
 * Minecraft.getInstance().level, a field of a shared singleton, so the test that sets it clears it
 * again in a finally block.
 */
package net.prilelor.nebsconfiglib.gui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;

class SuggestionProviderTest {

    @Test
    void fromListMatchesAnywhereIgnoringCaseUpToTheLimit() {
        SuggestionProvider provider = SuggestionProvider.fromList(List.of("Stone", "Dirt", "Cobblestone"));
        // Matching ignores case and finds the query anywhere in the entry, so Cobblestone matches
        // too, and results keep the list's order.
        assertEquals(List.of("Stone", "Cobblestone"), provider.getSuggestions("STONE", 10));
        assertEquals(List.of("Stone"), provider.getSuggestions("stone", 1));
        assertEquals(List.of(), SuggestionProvider.none().getSuggestions("stone", 10));
    }

    @Test
    void registryProvidersPutIdStartsFirst() {
        // diamond_ore starts with the query, so it comes before deepslate_diamond_ore, which only
        // contains it.
        assertEquals(List.of("minecraft:diamond_ore", "minecraft:deepslate_diamond_ore"),
                SuggestionProvider.blocks().getSuggestions("Diamond", 10));
        // No id starts with ore, and these three come out alphabetically, not in the registry's
        // diamond_ore-first order.
        assertEquals(List.of("minecraft:deepslate_diamond_ore", "minecraft:diamond_ore", "minecraft:iron_ore"),
                SuggestionProvider.blocks().getSuggestions("ore", 10));
        assertEquals(List.of("minecraft:stone"), SuggestionProvider.items().getSuggestions("ston", 10));
        assertEquals(List.of("minecraft:zombie", "minecraft:zombie_villager"),
                SuggestionProvider.entities().getSuggestions("zombie", 2));
        // The sound's path starts with entity, so a match inside the id still counts.
        assertEquals(List.of("minecraft:entity.zombie.ambient"), SuggestionProvider.sounds().getSuggestions("zombie", 10));
    }

    @Test
    void biomesComeFromTheWorldAndPlayersFromTheServer() {
        // With no world and no connection, both providers give empty lists.
        assertEquals(List.of(), SuggestionProvider.biomes().getSuggestions("plains", 10));
        assertEquals(List.of(), SuggestionProvider.players().getSuggestions("steve", 10));

        Minecraft.getInstance().level = new ClientLevel(new RegistryAccess(
                Map.of(Registries.BIOME, new Registry("plains", "snowy_plains", "desert"))));
        try {
            assertEquals(List.of("minecraft:plains", "minecraft:snowy_plains"),
                    SuggestionProvider.biomes().getSuggestions("PLAINS", 10));
        } finally {
            Minecraft.getInstance().level = null;
        }
    }

    @Test
    void combineSharesTheLimitAndDropsRepeats() {
        SuggestionProvider combined = SuggestionProvider.combine(
                SuggestionProvider.fromList(List.of("a1", "a2", "a3")),
                SuggestionProvider.fromList(List.of("a2", "a4")));
        // a3 is left out although the limit of 4 is not reached, so the limit is shared between
        // the providers rather than filled from the first. a2, which is in both lists, appears
        // once.
        assertEquals(List.of("a1", "a2", "a4"), combined.getSuggestions("a", 4));
        assertEquals(List.of("a1"), combined.getSuggestions("a", 1));
    }

    @Test
    void filterFetchesMoreSoTheLimitIsStillMet() {
        SuggestionProvider filtered = SuggestionProvider.fromList(List.of("deep1", "a1", "a2"))
                .filter(s -> !s.startsWith("deep"));
        // Fetching only one entry would yield just deep1, which the filter drops, leaving nothing.
        assertEquals(List.of("a1"), filtered.getSuggestions("", 1));
    }
}
