// Stand-in for Architectury API's CommandRegistrationEvent, written from this mod's calls.
package dev.architectury.event.events.common;

import com.mojang.brigadier.CommandDispatcher;
import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

/**
 * Calling EVENT's invoker passes the dispatcher, registry and selection to each registered
 * listener, in registration order.
 */
public interface CommandRegistrationEvent {
    Event<CommandRegistrationEvent> EVENT = EventFactory.of(l -> (dispatcher, registry, selection) ->
            l.forEach(x -> x.register(dispatcher, registry, selection)));

    void register(CommandDispatcher<class_2168> dispatcher, class_7157 registry, class_2170.class_5364 selection);
}
