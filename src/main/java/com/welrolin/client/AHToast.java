/*
 * Draws a custom toast: the system toast background, then a title line and a description line
 * offset to x=30, then the item icon at (8,8) when it is not empty. The render call also decides
 * visibility by comparing the elapsed time against 5000.
 */
package com.welrolin.client;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

public class AHToast implements class_368 {
    private static final class_2960 TOAST_BACKGROUND_SPRITE = class_2960.method_60656("toast/system");
    private final class_2561 title;
    private final class_2561 description;
    private final class_1799 icon;

    public AHToast(class_2561 title, class_2561 description, class_1799 icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    @Override
    public class_368.class_369 method_1986(class_332 guiGraphics, class_374 toastComponent, long timeSinceLastRender) {
        // The background sprite is stretched to the toast's own width and height.
        guiGraphics.method_52706(TOAST_BACKGROUND_SPRITE, 0, 0, this.method_29049(), this.method_29050());

        guiGraphics.method_51439(toastComponent.method_1995().field_1772, this.title, 30, 7, -23296, false);
        guiGraphics.method_51439(toastComponent.method_1995().field_1772, this.description, 30, 18, -1, false);

        if (!this.icon.method_7960()) {
            guiGraphics.method_51445(this.icon, 8, 8);
        }

        // At 5000 or more this returns field_2209, and below that it returns field_2210; so 4999
        // gives the second value and 5000 the first.
        return timeSinceLastRender >= 5000L ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }
}
