// Stand-in for the game's BuiltInRegistries, each holding a few vanilla ids as the stand-in's
// own data.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;

public final class BuiltInRegistries {
    public static final Registry BLOCK = new Registry("stone", "dirt", "grass_block", "oak_log",
            "diamond_ore", "deepslate_diamond_ore", "iron_ore", "redstone_block");
    public static final Registry ITEM = new Registry("stick", "diamond", "diamond_sword",
            "iron_ingot", "stone", "bread");
    public static final Registry ENTITY_TYPE = new Registry("zombie", "skeleton", "creeper",
            "zombie_villager", "pig", "cow");
    public static final Registry SOUND_EVENT = new Registry("block.stone.break",
            "entity.zombie.ambient", "entity.creeper.primed", "ui.button.click");

    private BuiltInRegistries() {}
}
