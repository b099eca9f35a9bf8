// Stand-in for Minecraft 1.21.1's ComponentSerialization (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_8824 {
    /**
     * TRUSTED_STREAM_CODEC: a component with its text or key and arguments, colour and siblings (hover
     * events are not carried). Arguments that are not components travel as their text.
     */
    public static final class_9139<class_9129, class_2561> field_49666 = new class_9139<>() {
        @Override public class_2561 decode(class_9129 buf) {
            boolean translatable = buf.readBoolean();
            String s = buf.method_19772();
            class_5250 c;
            if (translatable) {
                String fallback = buf.readBoolean() ? buf.method_19772() : null;
                Object[] args = new Object[buf.method_10816()];
                for (int i = 0; i < args.length; i++) args[i] = buf.readBoolean() ? decode(buf) : buf.method_19772();
                c = new class_5250(null, s, fallback, args);
            } else c = class_2561.method_43470(s);
            if (buf.readBoolean()) { class_124 color = class_124.values()[buf.method_10816()]; c.method_27694(st -> st.method_10977(color)); }
            for (int n = buf.method_10816(); n > 0; n--) c.method_10852(decode(buf));
            return c;
        }

        @Override public void encode(class_9129 buf, class_2561 value) {
            // Other component classes go as literal text.
            class_5250 c = value instanceof class_5250 m ? m : class_2561.method_43470(value.getString());
            buf.method_52964(c.key != null);
            if (c.key == null) buf.method_10814(c.text);
            else {
                buf.method_10814(c.key);
                buf.method_52964(c.fallback != null);
                if (c.fallback != null) buf.method_10814(c.fallback);
                buf.method_10804(c.args.length);
                for (Object a : c.args) {
                    buf.method_52964(a instanceof class_2561);
                    if (a instanceof class_2561 ac) encode(buf, ac); else buf.method_10814(String.valueOf(a));
                }
            }
            // Only the style's colour is sent; the game writes the whole component, full style
            // included, as NBT.
            buf.method_52964(c.style.color != null);
            if (c.style.color != null) buf.method_10804(c.style.color.ordinal());
            buf.method_10804(c.siblings.size());
            for (class_2561 s : c.siblings) encode(buf, s);
        }
    };
}
