// Stand-in for Minecraft 1.21.1's Inventory (Mojang name): the player's 36 main slots (0-8 hotbar).
package net.minecraft;

public class class_1661 implements class_1263 {
    /** player */
    public final class_1657 field_7546;
    private final class_2371<class_1799> items = class_2371.method_10213(36, class_1799.field_8037);

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    @Override
    public int method_5439() { return items.size(); }

    @Override
    public class_1799 method_5438(int slot) { return items.get(slot); }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        items.set(slot, stack);
        method_5431();
    }

    @Override
    public void method_5431() {
    }

    /**
     * add: puts the stack into the inventory, first onto stacks of the same item, then into empty
     * slots. The stack given is shrunk by what fitted; true when all of it fitted.
     */
    public boolean method_7394(class_1799 stack) {
        // Matching stacks are tried from slot 0 upward. The game's Inventory first tries the
        // selected hotbar slot and then the offhand.
        for (int i = 0; i < items.size() && !stack.method_7960(); i++) {
            class_1799 s = items.get(i);
            if (!s.method_7960() && class_1799.method_31577(s, stack)) {
                int move = Math.min(stack.method_7947(), Math.min(method_5444(), s.method_7914()) - s.method_7947());
                if (move > 0) {
                    s.method_7933(move);
                    stack.method_7934(move);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.method_7960(); i++) {
            if (items.get(i).method_7960()) {
                int move = Math.min(stack.method_7947(), Math.min(method_5444(), stack.method_7914()));
                class_1799 put = stack.method_7972();
                put.method_7939(move);
                stack.method_7934(move);
                items.set(i, put);
            }
        }
        method_5431();
        return stack.method_7960();
    }
}
