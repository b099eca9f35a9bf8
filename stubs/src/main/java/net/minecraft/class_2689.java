// Stand-in for Minecraft 1.21.1's StateDefinition (Mojang name), written from this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2689<O, S extends class_2688<O, S>> {
    private final O owner;
    private final List<class_2769<?>> properties;
    private final BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory;

    private class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
    }

    /** any: the state with every property at its first possible value. */
    public S method_11664() {
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : properties)
            values.put(p, p.method_11898().get(0));
        return factory.apply(owner, values);
    }

    /** StateDefinition.Builder */
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /** add */
        public class_2690<O, S> method_11667(class_2769<?>... props) {
            // Repeated or same-named properties are taken without complaint; the game's builder
            // throws IllegalArgumentException for a duplicate name.
            properties.addAll(Arrays.asList(props));
            return this;
        }

        /** create */
        public class_2689<O, S> method_11668(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
