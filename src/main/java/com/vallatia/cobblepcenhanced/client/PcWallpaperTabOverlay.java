/*
 * Adds three tabs above a Cobblemon PC screen each time such a screen finishes initialising: one
 * opens a box navigator, one opens a rename screen for the box now shown, and one opens a
 * wallpaper picker. The PC screen is recognised by its class name. Its panel size is read from
 * static fields by reflection, with built-in defaults as a fallback, and the tabs are placed
 * relative to that centred panel. The rename tab also uses reflection on the screen's storage
 * widget to find the current box. All three tabs paint the same tab shape and differ only in icon,
 * tooltip and click target.
 */
package com.vallatia.cobblepcenhanced.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

public final class PcWallpaperTabOverlay {
    /**
     * Used when the screen class and its superclasses have no readable static int BASE_WIDTH or
     * BASE_HEIGHT.
     */
    private static final int DEFAULT_PC_BASE_WIDTH = 366;
    private static final int DEFAULT_PC_BASE_HEIGHT = 210;
    /**
     * Shared size of every tab; the icons are drawn at fixed offsets, so shrinking this can push
     * an icon past the tab edge.
     */
    private static final int TAB_WIDTH = 22;
    private static final int TAB_HEIGHT = 19;

    private PcWallpaperTabOverlay() {}

    public static void register() {
        // Runs after every screen init, so positions always follow the scaled size passed in for
        // that init.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!isCobblemonPcScreen(screen)) {
                return;
            }

            int baseWidth = getStaticInt(screen.getClass(), "BASE_WIDTH", DEFAULT_PC_BASE_WIDTH);
            int baseHeight = getStaticInt(screen.getClass(), "BASE_HEIGHT", DEFAULT_PC_BASE_HEIGHT);
            // Centres the panel with integer division: scaledWidth 480 and baseWidth 366 give left
            // 57, and scaledHeight 270 and baseHeight 210 give top 30. A screen narrower than the
            // panel gives a negative left.
            int left = (scaledWidth - baseWidth) / 2;
            int top = (scaledHeight - baseHeight) / 2;
            // Only the wallpaper tab uses x; with left 57 it sits at 300, while the navigator and
            // rename tabs sit at 137 and 163, a 26-pixel step that is one 22-pixel tab plus 4. All
            // three share y, 13 pixels above top.
            int x = left + 243;
            int y = top - 13;

            Screens.getButtons(screen).add(new BoxNavigatorTabWidget(
                    left + 80,
                    y,
                    TAB_WIDTH,
                    TAB_HEIGHT,
                    screen
            ));
            Screens.getButtons(screen).add(new RenameCurrentBoxTabWidget(
                    left + 106,
                    y,
                    TAB_WIDTH,
                    TAB_HEIGHT,
                    screen
            ));
            Screens.getButtons(screen).add(new WallpaperTabWidget(
                    x,
                    y,
                    TAB_WIDTH,
                    TAB_HEIGHT
            ));
        });
    }

    /**
     * Matches any class whose full name contains "cobblemon" plus "pc", "box" or "storage".
     * Locale.ROOT keeps the lowercasing independent of the user's locale.
     */
    private static boolean isCobblemonPcScreen(class_437 screen) {
        if (screen == null) {
            return false;
        }

        String name = screen.getClass().getName().toLowerCase(Locale.ROOT);
        return name.contains("cobblemon") && (name.contains("pc") || name.contains("box") || name.contains("storage"));
    }

    /**
     * getDeclaredField only sees fields declared on that exact class, so the loop climbs
     * superclasses until one yields a value. Any failure, such as a missing field, a non-int type
     * or an instance field (getInt(null) then throws), moves on to the next superclass. Past
     * Object the fallback is returned.
     */
    private static int getStaticInt(Class<?> type, String fieldName, int fallback) {
        Class<?> current = type;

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

    /**
     * Tab that opens the box navigator for the PC screen it was created on.
     */
    private static final class BoxNavigatorTabWidget extends class_339 {
        private final class_7919 hoverTooltip;
        private final class_437 pcScreen;

        private BoxNavigatorTabWidget(int x, int y, int width, int height, class_437 pcScreen) {
            super(x, y, width, height, class_2561.method_43471("cobblepcenhanced.box_nav.tab"));
            this.pcScreen = pcScreen;
            this.hoverTooltip = class_7919.method_47407(class_2561.method_43471("cobblepcenhanced.box_nav.tooltip"));
        }

        /**
         * Passes the PC screen captured when the tab was built. Nothing happens if method_1551
         * returns null.
         */
        @Override
        public void method_25348(double mouseX, double mouseY) {
            class_310 client = class_310.method_1551();

            if (client != null) {
                client.method_1507(new PcBoxNavigatorScreen(pcScreen));
            }
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // The tooltip is set only while hovered and cleared with null otherwise, and the same
            // hovered flag picks the palette below.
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

            // With the 22 by 19 size, the top rows span x+3..x+19 and x+2..x+20, the body spans
            // x+1..x+21 from y+2 to y+16, a full-width band covers y+5..y+16, and the bottom rows
            // end at y+19. This stepped outline narrows at both ends.
            context.method_25294(x + 3, y, x + w - 3, y + 1, outline);
            context.method_25294(x + 2, y + 1, x + w - 2, y + 2, highlight);
            context.method_25294(x + 1, y + 2, x + w - 1, y + h - 3, mid);
            context.method_25294(x, y + 5, x + w, y + h - 3, mid);
            context.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, dark);
            context.method_25294(x + 3, y + h - 1, x + w - 3, y + h, shadow);

            // These edge columns cover the same columns as the full-width band above, so they come
            // after it.
            context.method_25294(x, y + 5, x + 1, y + h - 3, outline);
            context.method_25294(x + w - 1, y + 5, x + w, y + h - 3, outline);

            // The icon is placed at a fixed offset from the tab corner and does not scale with w
            // or h.
            drawNavigatorIcon(context, x + 5, y + 4);
        }

        /**
         * Covers x..x+12 and y..y+11, so at offset (5, 4) it stays inside the 22 by 19 tab.
         */
        private static void drawNavigatorIcon(class_332 context, int x, int y) {
            context.method_25294(x, y, x + 10, y + 10, 0xFF1E2224);
            context.method_25294(x + 1, y + 1, x + 9, y + 9, 0xFFBFC8CE);
            context.method_25294(x + 2, y + 2, x + 8, y + 8, 0xFF48545A);
            context.method_25294(x + 3, y + 3, x + 7, y + 7, 0xFF7FA9B8);
            context.method_25294(x + 8, y + 8, x + 12, y + 10, 0xFFE8EDF0);
            context.method_25294(x + 9, y + 9, x + 12, y + 11, 0xFF202427);
            context.method_25294(x + 2, y + 2, x + 8, y + 3, 0x55FFFFFF);
        }

        /**
         * Leaves the builder untouched, so these tabs add nothing to it.
         */
        @Override
        protected void method_47399(class_6382 builder) {
        }
    }

    /**
     * Tab that opens a rename screen for the box the PC screen currently shows, prefilled with its
     * cached name.
     */
    private static final class RenameCurrentBoxTabWidget extends class_339 {
        private final class_7919 hoverTooltip;
        private final class_437 pcScreen;

        private RenameCurrentBoxTabWidget(int x, int y, int width, int height, class_437 pcScreen) {
            super(x, y, width, height, class_2561.method_43471("cobblepcenhanced.box_rename.tab"));

            this.pcScreen = pcScreen;
            this.hoverTooltip = class_7919.method_47407(class_2561.method_43471("cobblepcenhanced.box_rename.tooltip"));
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            class_310 client = class_310.method_1551();

            // A missing client or PC screen makes the click do nothing.
            if (client == null || pcScreen == null) {
                return;
            }

            int oneBasedBox = currentBoxOneBased(pcScreen);

            // Covers the -1 returned when no box can be found, and also a zero-based index of -1
            // turning into 0.
            if (oneBasedBox <= 0) {
                return;
            }

            String currentName = PcBoxNameClientCache.getNameForBoxNumber(oneBasedBox);

            // Without a usable cached name the prefill is built from the number, so box index 2
            // becomes oneBasedBox 3 and "Box 3".
            if (currentName == null || currentName.isBlank()) {
                currentName = "Box " + oneBasedBox;
            }

            client.method_1507(new PcBoxRenameScreen(
                    pcScreen,
                    oneBasedBox,
                    currentName
            ));
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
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

            context.method_25294(x + 3, y, x + w - 3, y + 1, outline);
            context.method_25294(x + 2, y + 1, x + w - 2, y + 2, highlight);
            context.method_25294(x + 1, y + 2, x + w - 1, y + h - 3, mid);
            context.method_25294(x, y + 5, x + w, y + h - 3, mid);
            context.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, dark);
            context.method_25294(x + 3, y + h - 1, x + w - 3, y + h, shadow);

            context.method_25294(x, y + 5, x + 1, y + h - 3, outline);
            context.method_25294(x + w - 1, y + 5, x + w, y + h - 3, outline);

            drawRenameIcon(context, x + 5, y + 4);
        }

        /**
         * Covers x+1..x+12 and y+2..y+10 relative to its origin.
         */
        private static void drawRenameIcon(class_332 context, int x, int y) {
            // Small notebook/pencil style rename icon.
            context.method_25294(x + 1, y + 3, x + 11, y + 10, 0xFF1E2224);
            context.method_25294(x + 2, y + 2, x + 10, y + 9, 0xFFDDE6EA);

            context.method_25294(x + 3, y + 3, x + 9, y + 8, 0xFFBFC8CE);

            context.method_25294(x + 4, y + 4, x + 8, y + 5, 0xFF48545A);
            context.method_25294(x + 4, y + 6, x + 9, y + 7, 0xFF48545A);

            context.method_25294(x + 9, y + 3, x + 11, y + 5, 0xFF1E2224);
            context.method_25294(x + 10, y + 4, x + 12, y + 6, 0xFFDDE6EA);
            context.method_25294(x + 11, y + 5, x + 12, y + 7, 0xFF1E2224);
        }

        @Override
        protected void method_47399(class_6382 builder) {
        }
    }

    /**
     * Reads the screen's storageWidget field and asks it for the zero-based box, first via
     * getBox() and then via a box field. The first Number found is shifted to one-based, so 0
     * gives 1. The method returns -1 when the widget is missing or neither source yields a Number.
     */
    private static int currentBoxOneBased(class_437 screen) {
        Object storageWidget = getPrivateField(screen, "storageWidget");

        if (storageWidget == null) {
            return -1;
        }

        Object value = invokeNoArg(storageWidget, "getBox");

        if (value instanceof Number number) {
            return number.intValue() + 1;
        }

        // invokeNoArg returns null both when getBox is absent and when it returns null, and either
        // case falls through to this field.
        Object field = getPrivateField(storageWidget, "box");

        if (field instanceof Number fieldNumber) {
            return fieldNumber.intValue() + 1;
        }

        return -1;
    }

    /**
     * Climbs the class hierarchy as getStaticInt does, but reads the field from the given
     * instance. A null result means the target was null, no class had a readable field of that
     * name, or the field held null.
     */
    private static Object getPrivateField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }

        Class<?> type = target.getClass();

        while (type != null) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return null;
    }

    /**
     * getDeclaredMethod with no parameter types matches only a zero-argument method declared on
     * that exact class, hence the climb. An exception thrown by the invoked method is caught too,
     * and the search then continues into superclasses.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        Class<?> type = target.getClass();

        while (type != null) {
            try {
                java.lang.reflect.Method method = type.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return null;
    }

    /**
     * Tab that opens the wallpaper picker. Unlike the other two, it keeps no PC screen reference.
     */
    private static final class WallpaperTabWidget extends class_339 {
        private final class_7919 hoverTooltip;

        private WallpaperTabWidget(int x, int y, int width, int height) {
            super(x, y, width, height, class_2561.method_43471("cobblepcenhanced.wallpaper.tab"));
            this.hoverTooltip = class_7919.method_47407(class_2561.method_43471("cobblepcenhanced.wallpaper.tooltip"));
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            class_310 client = class_310.method_1551();

            if (client != null) {
                // client.field_1755 is read at click time rather than captured when the tab was
                // built.
                client.method_1507(new PcWallpaperPickerScreen(client.field_1755));
            }
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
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

            context.method_25294(x + 3, y, x + w - 3, y + 1, outline);
            context.method_25294(x + 2, y + 1, x + w - 2, y + 2, highlight);
            context.method_25294(x + 1, y + 2, x + w - 1, y + h - 3, mid);
            context.method_25294(x, y + 5, x + w, y + h - 3, mid);
            context.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, dark);
            context.method_25294(x + 3, y + h - 1, x + w - 3, y + h, shadow);

            context.method_25294(x, y + 5, x + 1, y + h - 3, outline);
            context.method_25294(x + w - 1, y + 5, x + w, y + h - 3, outline);

            drawPaintingIcon(context, x + 5, y + 4);
        }

        /**
         * Covers x..x+12 and y..y+10 relative to its origin.
         */
        private static void drawPaintingIcon(class_332 context, int x, int y) {
            context.method_25294(x, y, x + 12, y + 10, 0xFF1E2224);
            context.method_25294(x + 1, y + 1, x + 11, y + 9, 0xFFC5C9B2);
            context.method_25294(x + 2, y + 2, x + 10, y + 8, 0xFF445458);
            context.method_25294(x + 3, y + 6, x + 6, y + 8, 0xFF6F9446);
            context.method_25294(x + 6, y + 5, x + 10, y + 8, 0xFFB68945);
            context.method_25294(x + 7, y + 3, x + 9, y + 5, 0xFFE6D28A);
            context.method_25294(x + 2, y + 2, x + 10, y + 3, 0x55333333);
        }

        /**
         * Leaves the builder untouched.
         */
        @Override
        protected void method_47399(class_6382 builder) {
        }
    }
}
