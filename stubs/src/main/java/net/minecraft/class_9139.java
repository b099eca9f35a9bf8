// Stand-in for Minecraft 1.21.1's StreamCodec (Mojang name), written from this mod's calls: decode and
// encode on a buffer type B, plus unit and the composite factories of 1 to 6 fields.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only decode and encode here; the game's StreamCodec also has map, apply, cast and dispatch.
 */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** unit: writes nothing and always decodes to the same value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return value; }
            @Override public void encode(B buf, V v) {
                if (!v.equals(value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
            }
        };
    }

    /** composite of 1 field: each field's codec in turn, then the factory. */
    static <B, C, T1> class_9139<B, C> method_56434(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            Function<T1, C> factory) {
        return new class_9139<>() {
            @Override public C decode(B buf) { return factory.apply(c1.decode(buf)); }
            @Override public void encode(B buf, C v) {
                c1.encode(buf, g1.apply(v));
            }
        };
    }

    /** composite of 2 fields: each field's codec in turn, then the factory. */
    static <B, C, T1, T2> class_9139<B, C> method_56435(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2,
            BiFunction<T1, T2, C> factory) {
        return new class_9139<>() {
            @Override public C decode(B buf) { return factory.apply(c1.decode(buf), c2.decode(buf)); }
            @Override public void encode(B buf, C v) {
                c1.encode(buf, g1.apply(v));
                c2.encode(buf, g2.apply(v));
            }
        };
    }

    /** composite of 3 fields: each field's codec in turn, then the factory. */
    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2,
            class_9139<? super B, T3> c3, Function<C, T3> g3,
            Function3<T1, T2, T3, C> factory) {
        return new class_9139<>() {
            @Override public C decode(B buf) { return factory.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf)); }
            @Override public void encode(B buf, C v) {
                c1.encode(buf, g1.apply(v));
                c2.encode(buf, g2.apply(v));
                c3.encode(buf, g3.apply(v));
            }
        };
    }

    /** composite of 4 fields: each field's codec in turn, then the factory. */
    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2,
            class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4,
            Function4<T1, T2, T3, T4, C> factory) {
        return new class_9139<>() {
            @Override public C decode(B buf) { return factory.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf), c4.decode(buf)); }
            @Override public void encode(B buf, C v) {
                c1.encode(buf, g1.apply(v));
                c2.encode(buf, g2.apply(v));
                c3.encode(buf, g3.apply(v));
                c4.encode(buf, g4.apply(v));
            }
        };
    }

    /** composite of 5 fields: each field's codec in turn, then the factory. */
    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2,
            class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4,
            class_9139<? super B, T5> c5, Function<C, T5> g5,
            Function5<T1, T2, T3, T4, T5, C> factory) {
        return new class_9139<>() {
            @Override public C decode(B buf) { return factory.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf), c4.decode(buf), c5.decode(buf)); }
            @Override public void encode(B buf, C v) {
                c1.encode(buf, g1.apply(v));
                c2.encode(buf, g2.apply(v));
                c3.encode(buf, g3.apply(v));
                c4.encode(buf, g4.apply(v));
                c5.encode(buf, g5.apply(v));
            }
        };
    }

    /** composite of 6 fields: each field's codec in turn, then the factory. */
    static <B, C, T1, T2, T3, T4, T5, T6> class_9139<B, C> method_58025(
            class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2,
            class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4,
            class_9139<? super B, T5> c5, Function<C, T5> g5,
            class_9139<? super B, T6> c6, Function<C, T6> g6,
            Function6<T1, T2, T3, T4, T5, T6, C> factory) {
        return new class_9139<>() {
            @Override public C decode(B buf) { return factory.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf), c4.decode(buf), c5.decode(buf), c6.decode(buf)); }
            @Override public void encode(B buf, C v) {
                c1.encode(buf, g1.apply(v));
                c2.encode(buf, g2.apply(v));
                c3.encode(buf, g3.apply(v));
                c4.encode(buf, g4.apply(v));
                c5.encode(buf, g5.apply(v));
                c6.encode(buf, g6.apply(v));
            }
        };
    }
}
