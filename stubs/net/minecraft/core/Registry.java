// Stand-in for the game's Registry: the ids it holds, in the order given.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class Registry {
    private final Set<Identifier> ids = new LinkedHashSet<>();

    public Registry(String... paths) {
        for (String path : paths) {
            ids.add(new Identifier("minecraft", path));
        }
    }

    public Set<Identifier> keySet() {
        return ids;
    }
}
