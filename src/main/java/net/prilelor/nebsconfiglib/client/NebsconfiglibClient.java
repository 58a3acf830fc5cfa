/*
 * Fabric client entry point whose initialization hook is empty, so client startup runs no library
 * code.
 */
package net.prilelor.nebsconfiglib.client;

import net.fabricmc.api.ClientModInitializer;

public class NebsconfiglibClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
	}
}
