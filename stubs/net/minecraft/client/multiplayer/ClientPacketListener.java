// Stand-in for the game's ClientPacketListener, the client's side of a server connection.
package net.minecraft.client.multiplayer;

import java.util.Collection;

public class ClientPacketListener {
    private final Collection<PlayerInfo> listedOnlinePlayers;

    public ClientPacketListener(Collection<PlayerInfo> listedOnlinePlayers) {
        this.listedOnlinePlayers = listedOnlinePlayers;
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return listedOnlinePlayers;
    }
}
