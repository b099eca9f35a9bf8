// Stand-in for Minecraft 1.21.1's Registry / DefaultedRegistry (Mojang names), written from this mod's calls:
// values by id; an unknown id or value gives the default entry.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> byValue = new LinkedHashMap<>();
    private final class_2960 defaultId;

    /** Host call: an empty registry whose default entry is the one registered under defaultId. */
    public class_2378(String defaultId) { this.defaultId = class_2960.method_60654(defaultId); }

    /** Host call (Registry.register): adds value under id ("ns:path") and returns it. */
    public <V extends T> V register(String id, V value) {
        class_2960 key = class_2960.method_60654(id);
        // A second register under the same id quietly replaces the first here, while the game's
        // registry refuses duplicate keys.
        byId.put(key, value);
        byValue.put(value, key);
        return value;
    }

    /** get: the default entry when the id is unknown. */
    public T method_10223(class_2960 id) {
        T v = id == null ? null : byId.get(id);
        return v != null ? v : byId.get(defaultId);
    }

    /** getKey: the default id when the value is not registered. */
    public class_2960 method_10221(T value) {
        class_2960 k = byValue.get(value);
        return k != null ? k : defaultId;
    }

    /** containsKey */
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
}
