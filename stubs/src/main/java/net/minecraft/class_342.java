// Stand-in for Minecraft 1.21.1's EditBox (Mojang name), written from this mod's calls:
// value, cursor, max length, typing, backspace/delete/arrows/home/end.
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;

    public class_342(class_327 font, int x, int y, int w, int h, class_2561 message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    public void method_1880(int max) { // setMaxLength
        maxLength = max;
        if (value.length() > max) { value = value.substring(0, max); cursor = Math.min(cursor, max); }
    }

    public void method_1858(boolean b) { bordered = b; }    // setBordered
    public void method_1868(int color) { textColor = color; } // setTextColor
    public void method_1862(boolean v) { field_22764 = v; } // setVisible

    public void method_1852(String v) { // setValue
        value = v.length() > maxLength ? v.substring(0, maxLength) : v;
        cursor = value.length();
    }

    public String method_1882() { return value; } // getValue

    /** insertText at the cursor, cut to the max length. */
    public void method_1867(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (text.length() > room) text = text.substring(0, room);
        // No selection is kept, so typing never replaces selected text, and nothing is told of the
        // change, unlike the game's box, which calls its responder.
        value = value.substring(0, cursor) + text + value.substring(cursor);
        cursor += text.length();
    }

    private boolean canConsumeInput() { return field_22764 && method_25370(); }

    @Override
    public boolean method_25400(char c, int mods) { // charTyped
        if (!canConsumeInput()) return false;
        if (c < ' ' || c == 127 || c == '\u00a7') return false; // not an allowed chat character
        method_1867(String.valueOf(c));
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) { // keyPressed
        if (!canConsumeInput()) return false;
        switch (key) {
            case 259: // backspace
                if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; }
                return true;
            case 261: // delete
                if (cursor < value.length()) { value = value.substring(0, cursor) + value.substring(cursor + 1); }
                return true;
            case 263: cursor = Math.max(0, cursor - 1); return true;              // left
            case 262: cursor = Math.min(value.length(), cursor + 1); return true; // right
            case 268: cursor = 0; return true;                                    // home
            case 269: cursor = value.length(); return true;                       // end
            default: return false;
        }
    }

    @Override
    public void method_25348(double mx, double my) { // click: cursor to the clicked character
        int rel = (int) mx - x - (bordered ? 4 : 0);
        cursor = Math.max(0, Math.min(value.length(), font.method_27523(value, Math.max(0, rel)).length()));
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (!value.isEmpty()) {
            int tx = bordered ? x + 4 : x, ty = bordered ? y + (height - 8) / 2 : y;
            // The value is shown from its first character and cut at the box width, with no
            // scrolling, cursor or selection drawn; the game scrolls so the cursor stays in view.
            g.method_51433(font, font.method_27523(value, Math.max(0, width - (bordered ? 8 : 0))), tx, ty, textColor, true);
        }
    }
}
