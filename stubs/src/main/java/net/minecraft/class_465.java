// Stand-in for Minecraft 1.21.1's AbstractContainerScreen (Mojang name), written from this mod's calls.
// init centres the image; render draws background (renderBg), widgets, slots and labels; clicks the
// widgets do not take go to the slot under the mouse and reach the menu on both sides.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected int field_2792 = 176;   // imageWidth
    protected int field_2779 = 166;   // imageHeight
    protected int field_2776;         // leftPos
    protected int field_2800;         // topPos
    protected final T field_2797;     // menu
    protected final class_1661 playerInventory;
    protected class_1735 field_2787;  // hoveredSlot

    protected class_465(T menu, class_1661 inv, class_2561 title) {
        super(title);
        this.field_2797 = menu;
        this.playerInventory = inv;
    }

    @Override
    protected void method_25426() { // init
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** renderBg */
    protected abstract void method_2389(class_332 g, float partialTick, int mouseX, int mouseY);

    /** renderLabels: the title at (8, 6), relative to the image. */
    protected void method_2388(class_332 g, int mouseX, int mouseY) {
        // Only the title is drawn; the game also draws the player inventory label near the image's
        // bottom.
        g.method_51439(field_22793, field_22785, 8, 6, 0x404040, false);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25420(g, mouseX, mouseY, partialTick);
        method_2389(g, partialTick, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        g.method_51448().method_22903();
        g.method_51448().method_46416(field_2776, field_2800, 0);
        field_2787 = null;
        // No hovered-slot highlight is drawn and the carried stack is not drawn at the mouse,
        // unlike the game.
        for (class_1735 slot : new ArrayList<>(field_2797.field_7761)) {
            if (!slot.method_7682()) continue;
            class_1799 item = slot.method_7677();
            g.method_51445(item, slot.field_7873, slot.field_7872);
            g.method_51431(field_22793, item, slot.field_7873, slot.field_7872);
            if (isHovering(slot, mouseX, mouseY)) field_2787 = slot;
        }
        method_2388(g, mouseX, mouseY);
        g.method_51448().method_22909();
    }

    private boolean isHovering(class_1735 slot, double mx, double my) {
        double x = mx - field_2776, y = my - field_2800;
        return x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17;
    }

    /** findSlot */
    protected class_1735 findSlot(double mx, double my) {
        for (class_1735 slot : field_2797.field_7761) if (slot.method_7682() && isHovering(slot, mx, my)) return slot;
        return null;
    }

    /** renderTooltip: the hovered slot's item. */
    protected void method_2380(class_332 g, int mouseX, int mouseY) {
        if (field_2797.method_34255().method_7960() && field_2787 != null && field_2787.method_7681()) {
            g.method_51434(field_22793, method_51454(field_2787.method_7677()), mouseX, mouseY);
        }
    }

    /** getTooltipFromContainerItem */
    protected List<class_2561> method_51454(class_1799 stack) {
        // Only the stack's name is listed, whereas the game lists the item's full tooltip.
        List<class_2561> lines = new ArrayList<>();
        lines.add(stack.method_7964());
        return lines;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (super.method_25402(mx, my, button)) return true;
        class_1735 slot = findSlot(mx, my);
        boolean outside = mx < field_2776 || my < field_2800 || mx >= field_2776 + field_2792 || my >= field_2800 + field_2779;
        int slotId = slot != null ? slot.field_7874 : outside ? -999 : -1;
        // Each left or right click acts at once as a pickup or shift quick-move; the game's
        // drag-spreading and double-click gathering never happen here.
        if (slotId != -1 && (button == 0 || button == 1)) {
            method_2383(slot, slotId, button, slot != null && method_25442() ? class_1713.field_7794 : class_1713.field_7790);
        }
        return true;
    }

    /** slotClicked: sent through the local player like the game's container click. */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 type) {
        class_746 player = field_22787.field_1724;
        if (player != null) player.sendContainerClick(field_2797, slotId, button, type);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (super.method_25404(key, scan, mods)) return true;
        if (key == 69) { // the inventory key closes the screen
            method_25419();
            return true;
        }
        // The game checks its bound keys, and swaps only when nothing is carried. This stub checks
        // fixed codes, skips that check and has no drop or offhand key.
        if (field_2787 != null && key >= 49 && key <= 57) { // 1-9 swap with the hotbar
            method_2383(field_2787, field_2787.field_7874, key - 49, class_1713.field_7791);
            return true;
        }
        return false;
    }

    @Override
    public void method_25419() { // onClose
        if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
        if (field_22787.field_1755 == this) super.method_25419();
    }

    @Override
    public void method_25432() { // removed
        if (field_22787.field_1724 != null) field_2797.method_7595(field_22787.field_1724);
    }
}
