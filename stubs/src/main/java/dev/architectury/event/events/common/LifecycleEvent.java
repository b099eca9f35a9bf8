// Stand-in for Architectury API's LifecycleEvent (server starting/stopping), written from this mod's calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public interface LifecycleEvent {
    Event<ServerState> SERVER_STARTING = EventFactory.of(l -> server -> l.forEach(x -> x.stateChanged(server)));
    Event<ServerState> SERVER_STOPPING = EventFactory.of(l -> server -> l.forEach(x -> x.stateChanged(server)));

    interface ServerState {
        void stateChanged(MinecraftServer server);
    }
}
