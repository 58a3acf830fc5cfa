// Stand-in for the game's RegistryAccess: the registries of a world, by key.
package net.minecraft.core;

import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.resources.Identifier;

public class RegistryAccess {
    private final Map<Identifier, Registry> registries;

    public RegistryAccess(Map<Identifier, Registry> registries) {
        this.registries = registries;
    }

    public Registry lookupOrThrow(Identifier key) {
        Registry registry = registries.get(key);
        if (registry == null) throw new NoSuchElementException("Missing registry: " + key);
        return registry;
    }
}
