// Stand-in for the authentication library's GameProfile: a player's name.
package com.mojang.authlib;

/**
 * This holds only the name, while the game's profile also carries the player's UUID.
 */
public record GameProfile(String name) {
}
