// Stand-in for Minecraft 1.21.1's ByteBufCodecs (Mojang name), written from this mod's calls.
package net.minecraft;

/**
 * These codecs take only class_2540 buffers in this stub, while Minecraft's ByteBufCodecs
 * constants accept any Netty ByteBuf.
 */
public interface class_9135 {
    /** BOOL */
    class_9139<class_2540, Boolean> field_48547 = new class_9139<>() {
        @Override public Boolean decode(class_2540 buf) { return buf.readBoolean(); }
        @Override public void encode(class_2540 buf, Boolean v) { buf.method_52964(v); }
    };

    /** INT */
    class_9139<class_2540, Integer> field_49675 = new class_9139<>() {
        @Override public Integer decode(class_2540 buf) { return buf.readInt(); }
        @Override public void encode(class_2540 buf, Integer v) { buf.method_53002(v); }
    };

    /** VAR_LONG */
    class_9139<class_2540, Long> field_48551 = new class_9139<>() {
        @Override public Long decode(class_2540 buf) { return buf.method_10792(); }
        @Override public void encode(class_2540 buf, Long v) { buf.method_10791(v); }
    };

    /** STRING_UTF8 */
    class_9139<class_2540, String> field_48554 = new class_9139<>() {
        @Override public String decode(class_2540 buf) { return buf.method_19772(); }
        @Override public void encode(class_2540 buf, String v) { buf.method_10814(v); }
    };
}
