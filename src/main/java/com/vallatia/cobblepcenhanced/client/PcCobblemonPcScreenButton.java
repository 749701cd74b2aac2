/*
 * Adds a control to Cobblemon PC screens that sends an empty OpenUpgradeUiPayload to open the
 * upgrade UI. After each screen init, screens whose class name matches get one of two controls.
 * When CobblemonCompat reports 1.7 or newer, they get a hand-drawn tab above the PC frame.
 * Otherwise they get a centered text button. The tab's place comes from the screen class's static
 * BASE_WIDTH and BASE_HEIGHT, read by reflection, or from the defaults here when those can't be
 * read.
 */
package com.vallatia.cobblepcenhanced.client;

import com.vallatia.cobblepcenhanced.compat.CobblemonCompat;
import com.vallatia.cobblepcenhanced.network.PcNetworking;

import java.lang.reflect.Field;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

public final class PcCobblemonPcScreenButton {
    /**
     * These fallback sizes are used only when reflection can't read BASE_WIDTH or BASE_HEIGHT from
     * the screen class or its superclasses.
     */
    private static final int DEFAULT_PC_BASE_WIDTH = 366;
    private static final int DEFAULT_PC_BASE_HEIGHT = 210;
    /**
     * The widget's fixed pixel offsets are laid out for this 22 by 19 size.
     */
    private static final int TAB_WIDTH = 22;
    private static final int TAB_HEIGHT = 19;

    private PcCobblemonPcScreenButton() {
    }

    public static void register() {
        // This callback fires after every screen's init, so the control is added again each time a
        // matching screen finishes init.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!isCobblemonPcScreen(screen)) {
                return;
            }

            if (CobblemonCompat.isCobblemon17OrNewer()) {
                addModernUpgradeTab(screen, scaledWidth, scaledHeight);
                return;
            }

            addLegacyUpgradeButton(screen, scaledWidth, scaledHeight);
        });
    }

    private static void addLegacyUpgradeButton(class_437 screen, int scaledWidth, int scaledHeight) {
        int buttonWidth = 72;
        int buttonHeight = 14;
        // For example, at a scaled size of 480x270 the button sits at x = 240 - 36 = 204 and y =
        // 135 + 80 = 215.
        int x = (scaledWidth / 2) - (buttonWidth / 2);
        int y = (scaledHeight / 2) + 80;

        class_4185 btn = class_4185.method_46430(class_2561.method_43471("cobblepcenhanced.ui.button.open_upgrade"), b -> openUpgradeUi())
                .method_46434(x, y, buttonWidth, buttonHeight)
            .method_46431();
        Screens.getButtons(screen).add(btn);
    }

    private static void addModernUpgradeTab(class_437 screen, int scaledWidth, int scaledHeight) {
        int baseWidth = getStaticInt(screen.getClass(), "BASE_WIDTH", DEFAULT_PC_BASE_WIDTH);
        int baseHeight = getStaticInt(screen.getClass(), "BASE_HEIGHT", DEFAULT_PC_BASE_HEIGHT);
        // For example, with the default sizes at 480x270, left is (480 - 366) / 2 = 57 and top is
        // (270 - 210) / 2 = 30. The tab then lands at (274, 17), 13 pixels above the frame's top
        // edge.
        int left = (scaledWidth - baseWidth) / 2;
        int top = (scaledHeight - baseHeight) / 2;
        int x = left + 217;
        int y = top - 13;

        Screens.getButtons(screen).add(new UpgradeTabWidget(x, y, TAB_WIDTH, TAB_HEIGHT));
    }

    private static void openUpgradeUi() {
        ClientPlayNetworking.send(new PcNetworking.OpenUpgradeUiPayload());
    }

    // Matches Cobblemon PC screens by class name heuristics.
    private static boolean isCobblemonPcScreen(class_437 screen) {
        if (screen == null) {
            return false;
        }
        // getName includes any enclosing class, so nested classes of a matching outer class match
        // too.
        String name = screen.getClass().getName().toLowerCase(Locale.ROOT);
        if (!name.contains("cobblemon")) {
            return false;
        }
        return name.contains("pc") || name.contains("box") || name.contains("storage");
    }

    private static int getStaticInt(Class<?> type, String fieldName, int fallback) {
        Class<?> current = type;
        // getDeclaredField sees only fields declared on the class itself, so the search walks up
        // the superclasses. Any failure moves on to the parent: a missing field, a non-int type,
        // denied access, or a non-static field, where getInt(null) throws. When the chain ends at
        // null, the fallback is returned.
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.getInt(null);
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        return fallback;
    }

    private static final class UpgradeTabWidget extends class_339 {
        /**
         * The tooltip is built once and reused on every frame while hovered.
         */
        private final class_7919 hoverTooltip = class_7919.method_47407(class_2561.method_43471("cobblepcenhanced.ui.button.open_upgrade"));

        private UpgradeTabWidget(int x, int y, int width, int height) {
            super(x, y, width, height, class_2561.method_43471("cobblepcenhanced.ui.button.open_upgrade"));
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            openUpgradeUi();
        }

        @Override
        protected void method_47399(class_6382 builder) {
            // No narration output.
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // The hovered flag chooses both the tooltip passed on and each colour below, so the
            // tab switches between two colour sets.
            boolean hovered = method_49606();
            method_47400(hovered ? hoverTooltip : null);

            int x = method_46426();
            int y = method_46427();
            int w = field_22758;
            int h = field_22759;

            int outline = hovered ? 0xFFFFFFFF : 0xFF252A2D;
            int highlight = hovered ? 0xFFAEB8BB : 0xFF8F979A;
            int mid = hovered ? 0xFF747D80 : 0xFF626A6D;
            int dark = hovered ? 0xFF3F4649 : 0xFF343A3D;
            int shadow = 0xFF1B1F21;

            // The strips are inset by 3, 2 and 1 pixels at the top and bottom, and only span the
            // full width from y + 5. This gives the tab rounded corners.
            context.method_25294(x + 3, y, x + w - 3, y + 1, outline);
            context.method_25294(x + 2, y + 1, x + w - 2, y + 2, highlight);
            context.method_25294(x + 1, y + 2, x + w - 1, y + h - 3, mid);
            context.method_25294(x, y + 5, x + w, y + h - 3, mid);
            context.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, dark);
            context.method_25294(x + 3, y + h - 1, x + w - 3, y + h, shadow);

            // The side outlines come after the mid fill, so they paint over its outer columns.
            context.method_25294(x, y + 5, x + 1, y + h - 3, outline);
            context.method_25294(x + w - 1, y + 5, x + w, y + h - 3, outline);

            // The icon's largest offsets are 13 across and 12 down. From origin (3, 2) that
            // reaches 16 of 22 and 14 of 19, so the icon stays inside the tab.
            drawUpgradeIcon(context, x + 3, y + 2);
        }

        private static void drawUpgradeIcon(class_332 context, int x, int y) {
            int shadow = 0xFF171B1D;
            int arrowDark = 0xFF2F7E66;
            int arrowMid = 0xFF7ED9BD;
            int arrowLight = 0xFFC8F7E2;
            int arrowWhite = 0xFFFFFFFF;

            // The layers go shadow, light head, mid shaft, white core, then dark base. Later fills
            // cover earlier ones, so reordering these calls changes which colour shows where they
            // overlap.
            context.method_25294(x + 7, y + 3, x + 11, y + 12, shadow);
            context.method_25294(x + 5, y + 6, x + 13, y + 8, shadow);
            context.method_25294(x + 6, y + 5, x + 12, y + 6, shadow);

            context.method_25294(x + 7, y + 1, x + 11, y + 3, arrowLight);
            context.method_25294(x + 6, y + 3, x + 12, y + 5, arrowLight);
            context.method_25294(x + 5, y + 5, x + 13, y + 6, arrowLight);

            context.method_25294(x + 7, y + 6, x + 11, y + 12, arrowMid);

            context.method_25294(x + 8, y + 2, x + 10, y + 11, arrowWhite);
            context.method_25294(x + 6, y + 4, x + 12, y + 5, arrowWhite);

            context.method_25294(x + 7, y + 11, x + 11, y + 12, arrowDark);
        }
    }
}
