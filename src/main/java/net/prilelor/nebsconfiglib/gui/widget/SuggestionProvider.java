/*
 * Supplies text-completion candidates for an input string, capped at a limit, from fixed lists,
 * game registries, the online player list or the current level's biomes. Each factory returns a
 * lambda that lowercases the input and matches by substring; the block, item and entity variants
 * rank prefix matches first, players rank by name prefix, while the list, biome and sound variants
 * keep source order. combine and filter wrap other providers, so results can be merged across
 * sources or narrowed by a predicate.
 */
package net.prilelor.nebsconfiglib.gui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface SuggestionProvider {
    /**
     * Every provider here returns at most limit entries; limit must not be negative, since
     * Stream.limit rejects negative sizes.
     */
    List<String> getSuggestions(String input, int limit);

    static SuggestionProvider none() {
        // Empty immutable list, whatever the input.
        return (input, limit) -> List.of();
    }

    static SuggestionProvider fromList(List<String> options) {
        return (input, limit) -> {
            // Both sides are lowercased, so matching ignores case; an empty input matches every
            // option, giving the first limit of them in list order.
            String lowerInput = input.toLowerCase();
            return options.stream()
                .filter(s -> s.toLowerCase().contains(lowerInput))
                .limit(limit)
                .collect(Collectors.toList());
        };
    }

    static SuggestionProvider blocks() {
        return (input, limit) -> {
            String lowerInput = input.toLowerCase();
            // Registry keys become namespace:path strings; the input is lowercased but the ids
            // themselves are not.
            return BuiltInRegistries.BLOCK.keySet().stream()
                .map(Identifier::toString)
                .filter(id -> id.contains(lowerInput))
                .sorted((a, b) -> {
                    // An id ranks first when it or its path starts with the input, so input stone
                    // puts minecraft:stone before minecraft:cobblestone; ties fall back to
                    // alphabetical order. Sorting runs over all matches before limit, so these
                    // rank ahead even when the registry lists them later.
                    boolean aStarts = a.startsWith(lowerInput) || a.contains(":" + lowerInput);
                    boolean bStarts = b.startsWith(lowerInput) || b.contains(":" + lowerInput);
                    if (aStarts && !bStarts) return -1;
                    if (!aStarts && bStarts) return 1;
                    return a.compareTo(b);
                })
                .limit(limit)
                .collect(Collectors.toList());
        };
    }

    static SuggestionProvider items() {
        return (input, limit) -> {
            String lowerInput = input.toLowerCase();
            return BuiltInRegistries.ITEM.keySet().stream()
                .map(Identifier::toString)
                .filter(id -> id.contains(lowerInput))
                .sorted((a, b) -> {
                    // Same ranking as the block provider, applied to item ids.
                    boolean aStarts = a.startsWith(lowerInput) || a.contains(":" + lowerInput);
                    boolean bStarts = b.startsWith(lowerInput) || b.contains(":" + lowerInput);
                    if (aStarts && !bStarts) return -1;
                    if (!aStarts && bStarts) return 1;
                    return a.compareTo(b);
                })
                .limit(limit)
                .collect(Collectors.toList());
        };
    }

    static SuggestionProvider entities() {
        return (input, limit) -> {
            String lowerInput = input.toLowerCase();
            return BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .map(Identifier::toString)
                .filter(id -> id.contains(lowerInput))
                .sorted((a, b) -> {
                    // Same ranking as the block provider, applied to entity type ids.
                    boolean aStarts = a.startsWith(lowerInput) || a.contains(":" + lowerInput);
                    boolean bStarts = b.startsWith(lowerInput) || b.contains(":" + lowerInput);
                    if (aStarts && !bStarts) return -1;
                    if (!aStarts && bStarts) return 1;
                    return a.compareTo(b);
                })
                .limit(limit)
                .collect(Collectors.toList());
        };
    }

    static SuggestionProvider players() {
        return (input, limit) -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a server connection there is no player list, so nothing is suggested.
            if (mc.getConnection() == null) return List.of();
            
            String lowerInput = input.toLowerCase();
            List<String> result = new ArrayList<>();
            
            for (PlayerInfo entry : mc.getConnection().getListedOnlinePlayers()) {
                String name = entry.getProfile().name();
                if (name != null && name.toLowerCase().contains(lowerInput)) {
                    result.add(name);
                }
                // Gathering stops at twice the limit, for example 10 names for limit 5, so the
                // ranking below applies only to the names gathered so far.
                if (result.size() >= limit * 2) break;
            }
            
            // Names starting with the input come first, then case-insensitive alphabetical order.
            result.sort((a, b) -> {
                boolean aStarts = a.toLowerCase().startsWith(lowerInput);
                boolean bStarts = b.toLowerCase().startsWith(lowerInput);
                if (aStarts && !bStarts) return -1;
                if (!aStarts && bStarts) return 1;
                return a.compareToIgnoreCase(b);
            });
            
            return result.stream().limit(limit).collect(Collectors.toList());
        };
    }

    static SuggestionProvider biomes() {
        return (input, limit) -> {
            Minecraft mc = Minecraft.getInstance();
            // Biomes come from the loaded level's registries, so nothing is offered outside a
            // world; lookupOrThrow throws if that registry is absent.
            if (mc.level == null) return List.of();
            
            String lowerInput = input.toLowerCase();
            return mc.level.registryAccess().lookupOrThrow(Registries.BIOME).keySet().stream()
                .map(Identifier::toString)
                .filter(id -> id.contains(lowerInput))
                .limit(limit)
                .collect(Collectors.toList());
        };
    }

    static SuggestionProvider sounds() {
        return (input, limit) -> {
            String lowerInput = input.toLowerCase();
            // Sound ids come in registry order, without prefix ranking.
            return BuiltInRegistries.SOUND_EVENT.keySet().stream()
                .map(Identifier::toString)
                .filter(id -> id.contains(lowerInput))
                .limit(limit)
                .collect(Collectors.toList());
        };
    }

    static SuggestionProvider combine(SuggestionProvider... providers) {
        return (input, limit) -> {
            List<String> results = new ArrayList<>();
            // The limit is split evenly with at least one per provider: limit 10 over 3 providers
            // asks each for 3, limit 2 over 3 asks each for 1. At least one provider is needed,
            // because the count is the divisor.
            int perProvider = Math.max(1, limit / providers.length);
            for (SuggestionProvider provider : providers) {
                results.addAll(provider.getSuggestions(input, perProvider));
                // Stops asking further providers once limit entries are gathered.
                if (results.size() >= limit) break;
            }
            // Duplicates across providers are dropped, keeping the first occurrence; with the
            // rounded-down split and de-duplication, the result can be shorter than limit, for
            // example at most 9 for limit 10 over 3 providers.
            return results.stream()
                .distinct()
                .limit(limit)
                .collect(Collectors.toList());
        };
    }

    /**
     * Asks this provider for twice the limit, keeps the entries passing the predicate in their
     * order and trims to limit, so fewer than limit come back when too few pass.
     */
    default SuggestionProvider filter(Predicate<String> predicate) {
        // Over-fetch so enough suggestions remain after filtering
        return (input, limit) -> getSuggestions(input, limit * 2).stream()
            .filter(predicate)
            .limit(limit)
            .collect(Collectors.toList());
    }
}
