// Stand-in for the game's Registries: keys of the registries a world holds.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;

public final class Registries {
    public static final Identifier BIOME = new Identifier("minecraft", "worldgen/biome");

    private Registries() {}
}
