/*
 * Fabric client entry point. It registers controls through ClientCompat, runs AlreRaClient.tick at
 * the end of each client tick, runs AlreRaClient.restore when the client is stopping, and then
 * logs initialization.
 */
package com.alrera.fabric;

import com.alrera.client.ClientCompat;
import com.alrera.client.AlreRaClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class AlreRaFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        AlreRaClient.registerControls(ClientCompat::registerControlCompat);
        ClientTickEvents.END_CLIENT_TICK.register(AlreRaClient::tick);
        ClientLifecycleEvents.CLIENT_STOPPING.register(AlreRaClient::restore);
        AlreRaClient.logInitialization();
    }
}
