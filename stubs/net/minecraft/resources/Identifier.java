// Stand-in for the game's Identifier: a namespaced id, written namespace:path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
