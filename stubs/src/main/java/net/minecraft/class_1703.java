// Stand-in for Minecraft 1.21.1's AbstractContainerMenu (Mojang name), written from this mod's calls:
// a slot list, a carried (cursor) stack, slot clicks (pick up, place, swap, shift quick move) and
// merging a stack into a slot range.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public abstract class class_1703 {
    /** slots */
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    private final List<class_1799> lastSlots = new ArrayList<>();
    private class_1799 carried = class_1799.field_8037;
    private BiConsumer<Integer, class_1799> slotListener;

    /**
     * Both arguments are ignored here, whereas the game's menu keeps them as its menu type and
     * container id.
     */
    protected class_1703(class_3917<?> menuType, int containerId) {
    }

    /** addSlot: the slot's index is its place in the list. */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        lastSlots.add(class_1799.field_8037);
        return slot;
    }

    /** getSlot */
    public class_1735 method_7611(int index) { return field_7761.get(index); }

    /** getCarried / setCarried: the stack on the cursor. */
    public class_1799 method_34255() { return carried; }

    /** stillValid */
    public abstract boolean method_7597(class_1657 player);

    /** quickMoveStack: shift-click on a slot; returns what moved, or empty when nothing did. */
    public abstract class_1799 method_7601(class_1657 player, int index);

    /**
     * Host call: receives (slot index, copy of the stack) whenever broadcastChanges finds a slot
     * changed (the game's container synchronizer that updates the client's copy of the menu).
     */
    public void setSlotListener(BiConsumer<Integer, class_1799> listener) { slotListener = listener; }

    /** broadcastChanges: reports every slot whose stack differs from what was reported last. */
    public void method_7623() {
        // Only slots are compared and reported here. The game's broadcastChanges also sends the
        // carried stack and the menu's data values to the client.
        for (int i = 0; i < field_7761.size(); i++) {
            class_1799 now = field_7761.get(i).method_7677();
            class_1799 last = lastSlots.get(i);
            boolean same = now.method_7960() ? last.method_7960()
                    : !last.method_7960() && now.method_7947() == last.method_7947() && class_1799.method_31577(now, last);
            if (!same) {
                lastSlots.set(i, now.method_7972());
                if (slotListener != null) slotListener.accept(i, now.method_7972());
            }
        }
    }

    /** removed: the menu was closed; a stack left on the cursor goes back into the inventory. */
    public void method_7595(class_1657 player) {
        // The cursor stack goes through add, so any part that does not fit is cleared along with
        // the cursor. The game instead returns it with placeItemBackInInventory, which drops the
        // rest at the player, or drops all of it when the player is dead or gone.
        if (!carried.method_7960())
            player.method_31548().method_7394(carried);
        carried = class_1799.field_8037;
    }

    /**
     * clicked: PICKUP takes the slot's stack (right button: half of it) onto the cursor, or puts the
     * cursor stack (right button: one item) into the slot, or swaps two different stacks; QUICK_MOVE
     * repeats quickMoveStack while it moves a whole stack and the same item is left; SWAP exchanges
     * the slot with hotbar slot `button`. Clicks outside the slots (index < 0) do nothing here.
     */
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (slotId < 0 || slotId >= field_7761.size())
            return;
        class_1735 slot = field_7761.get(slotId);
        // Only PICKUP, QUICK_MOVE and SWAP are handled. Throw, clone, pick-up-all and drag clicks
        // do nothing here, unlike in the game's menu.
        if (clickType == class_1713.field_7794) {
            if (!slot.method_7674(player))
                return;
            class_1799 moved = method_7601(player, slotId);
            while (!moved.method_7960() && slot.method_7677().method_7909() == moved.method_7909())
                moved = method_7601(player, slotId);
        } else if (clickType == class_1713.field_7791) {
            swapWithHotbar(slot, button, player);
        } else if (clickType == class_1713.field_7790) {
            pickup(slot, button, player);
        }
    }

    private void pickup(class_1735 slot, int button, class_1657 player) {
        class_1799 inSlot = slot.method_7677();
        if (carried.method_7960()) {
            if (inSlot.method_7960() || !slot.method_7674(player))
                return;
            int take = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
            carried = slot.method_7671(take);
            slot.method_7667(player, carried);
        } else if (inSlot.method_7960() || class_1799.method_31577(inSlot, carried)) {
            if (!slot.method_7680(carried))
                return;
            int room = slot.method_7676(carried) - inSlot.method_7947();
            int put = Math.min(button == 0 ? carried.method_7947() : 1, room);
            if (put <= 0)
                return;
            if (inSlot.method_7960()) {
                class_1799 placed = carried.method_7972();
                placed.method_7939(put);
                slot.method_7673(placed);
            } else {
                inSlot.method_7933(put);
                slot.method_7668();
            }
            carried.method_7934(put);
            if (carried.method_7960())
                carried = class_1799.field_8037;
        } else if (slot.method_7674(player) && slot.method_7680(carried) && carried.method_7947() <= slot.method_7676(carried)) {
            class_1799 old = inSlot;
            slot.method_7673(carried);
            carried = old;
            slot.method_7667(player, old);
        }
    }

    private void swapWithHotbar(class_1735 slot, int hotbar, class_1657 player) {
        // Buttons outside 0 to 8 are ignored, whereas the game's SWAP also accepts 40 to swap with
        // the offhand.
        if (hotbar < 0 || hotbar > 8)
            return;
        class_1661 inv = player.method_31548();
        class_1799 inHand = inv.method_5438(hotbar);
        class_1799 inSlot = slot.method_7677();
        if (inHand.method_7960() && inSlot.method_7960())
            return;
        if (!inSlot.method_7960() && !slot.method_7674(player))
            return;
        if (!inHand.method_7960() && (!slot.method_7680(inHand) || inHand.method_7947() > slot.method_7676(inHand)))
            return;
        inv.method_5447(hotbar, inSlot);
        slot.method_7673(inHand);
        if (!inSlot.method_7960())
            slot.method_7667(player, inSlot);
    }

    /**
     * moveItemStackTo: moves as much of the stack as fits into slots [start, end) (from the end when
     * reverse): first onto stacks of the same item, then into the first empty slot that takes it.
     * The stack is shrunk by what moved; true when anything moved.
     */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(reverse ? end - 1 - n : start + n);
                class_1799 there = slot.method_7677();
                if (pass == 0) {
                    if (there.method_7960() || !class_1799.method_31577(there, stack))
                        continue;
                    int fit = Math.min(stack.method_7947(), slot.method_7676(there) - there.method_7947());
                    if (fit > 0) {
                        there.method_7933(fit);
                        stack.method_7934(fit);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (there.method_7960() && slot.method_7680(stack)) {
                    int fit = Math.min(stack.method_7947(), slot.method_7676(stack));
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(fit);
                    stack.method_7934(fit);
                    slot.method_53512(placed);
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
