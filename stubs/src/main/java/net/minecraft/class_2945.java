// Stand-in for Minecraft 1.21.1's SynchedEntityData (Mojang name): an entity's synched values by accessor.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    /** get: an unset value reads as the accessor's default. */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        return values.containsKey(key) ? (T) values.get(key) : key.defaultValue();
    }

    /** set */
    public <T> void method_12778(class_2940<T> key, T value) {
        values.put(key, value);
    }
}
