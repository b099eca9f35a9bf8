// Stand-in for Minecraft 1.21.1's BlockItem (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(class_2248 block, class_1792.class_1793 properties) {
        // The block argument is dropped here, while the game's BlockItem keeps it and places that
        // block.
        super(properties);
    }

    /** getDescriptionId: a block item is named by its block, "block.<namespace>.<path>". */
    @Override public String method_7876() { return super.method_7876().replaceFirst("^item\\.", "block."); }
}
