// Stand-in for Architectury API's PlayerEvent (player quit), written from this mod's calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.class_3222;

public interface PlayerEvent {
    Event<PlayerQuit> PLAYER_QUIT = EventFactory.of(l -> player -> l.forEach(x -> x.quit(player)));

    interface PlayerQuit {
        void quit(class_3222 player);
    }
}
