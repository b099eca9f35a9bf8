// Stand-in for Architectury API's TickEvent (server post tick), written from this mod's calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public interface TickEvent<T> {
    Event<Server> SERVER_POST = EventFactory.of(l -> server -> l.forEach(x -> x.tick(server)));

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {
    }
}
