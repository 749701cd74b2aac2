/*
 * Lets the player find a PC box by typing its number, custom name or type, then step through the
 * matches, jump to one, or open a rename dialog for it. Each edit of the search field runs
 * refreshMatches. That method reads the box list by reflection from the previous screen (getPc,
 * then getBoxes) and builds searchable text for each box from the client name and type caches. The
 * matches list and index are shared by the step, jump and rename actions, and each of these calls
 * refreshMatches first so it works on the current text. Jumping and closing both hand control to
 * PcSearchOverlay.returnToPcBox with the previous screen.
 */
package com.vallatia.cobblepcenhanced.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * Recherche de boîtes PC.
 *
 * Cette fenêtre sert à atteindre une boîte précise via :
 * - son numéro ;
 * - son nom personnalisé ;
 * - son type principal.
 */
public final class PcBoxNavigatorScreen extends class_437 {
    /**
     * Panel size in pixels. method_25426 centers the panel and places each widget relative to
     * panelX and panelY.
     */
    private static final int PANEL_W = 344;
    private static final int PANEL_H = 112;
    private static final int FIELD_W = 210;
    private static final int FIELD_H = 18;
    private static final int SMALL_BUTTON = 24;

    /**
     * The screen this dialog was opened over. It is the source of the box list and is passed back
     * to PcSearchOverlay.returnToPcBox.
     */
    private final class_437 previous;
    /**
     * One-based number of the box showing when the dialog opened, read once here so that
     * method_25419 can pass it back when no jump was made.
     */
    private final int openedBoxNumber;

    private int panelX;
    private int panelY;

    private class_342 searchField;
    private class_4185 statusButton;

    /**
     * Raw text of the last query whose matches were computed. refreshMatches normalizes it again
     * to decide whether the matches are stale.
     */
    private String lastQuery = "";
    /**
     * Matches in ascending box order. index points at the selected one and is reset to 0 whenever
     * the list is rebuilt.
     */
    private List<BoxMatch> matches = List.of();
    private int index = 0;

    public PcBoxNavigatorScreen(class_437 previous) {
        super(class_2561.method_43471("cobblepcenhanced.box_nav.screen.title"));
        this.previous = previous;
        this.openedBoxNumber = PcWallpaperManager.currentBoxOneBased();
    }

    @Override
    protected void method_25426() {
        // Centers the panel. For an 854-pixel-wide window, panelX = (854 - 344) / 2 = 255.
        this.panelX = (this.field_22789 - PANEL_W) / 2;
        this.panelY = (this.field_22790 - PANEL_H) / 2;

        int fieldX = this.panelX + 18;
        int fieldY = this.panelY + 35;

        // Placed at panelX + 313, panelY + 6, inside the top band drawn by drawPanel and clear of
        // the title at panelX + 14.
        class_4185 helpButton = class_4185.method_46430(class_2561.method_43470("i"), button -> {
                    // Ancre (survol) uniquement pour afficher le tooltip localisé.
                })
                .method_46434(this.panelX + PANEL_W - 31, this.panelY + 6, 16, 16)
                .method_46431();
        helpButton.field_22763 = false;
        helpButton.method_47400(class_7919.method_47407(class_2561.method_43471("cobblepcenhanced.box_nav.screen.help.tooltip")));
        method_37063(helpButton);

        this.searchField = new class_342(this.field_22793, fieldX, fieldY, FIELD_W, FIELD_H,
                class_2561.method_43471("cobblepcenhanced.box_nav.placeholder"));
        this.searchField.method_1880(64);
        this.searchField.method_47404(class_2561.method_43471("cobblepcenhanced.box_nav.placeholder"));
        // The callback ignores the new value because refreshMatches rereads the field, so the
        // status line follows each edit.
        this.searchField.method_1863(value -> refreshMatches());
        method_37063(this.searchField);
        method_48265(this.searchField);

        // The three small buttons sit right of the field at fieldX + 216, + 244 and + 272 (24 wide
        // with 4-pixel gaps). The last ends at panelX + 314, inside the 344-wide panel.
        method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> previousResult())
                .method_46434(fieldX + FIELD_W + 6, fieldY, SMALL_BUTTON, FIELD_H)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> nextResult())
                .method_46434(fieldX + FIELD_W + 6 + SMALL_BUTTON + 4, fieldY, SMALL_BUTTON, FIELD_H)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("X"), button -> reset())
                .method_46434(fieldX + FIELD_W + 6 + (SMALL_BUTTON + 4) * 2, fieldY, SMALL_BUTTON, FIELD_H)
                .method_46431());

        // It has an empty handler and gets field_22763 = false like the help button, so it serves
        // only as a text line that setStatus rewrites. Its width of PANEL_W - 36 leaves 18-pixel
        // margins on both sides.
        this.statusButton = class_4185.method_46430(class_2561.method_43471("cobblepcenhanced.box_nav.idle"), button -> {
                })
                .method_46434(fieldX, fieldY + 25, PANEL_W - 36, 18)
                .method_46431();
        this.statusButton.field_22763 = false;
        method_37063(this.statusButton);

        // The bottom row starts 28 pixels above the panel bottom, so the 20-pixel buttons leave an
        // 8-pixel margin.
        int bottomY = this.panelY + PANEL_H - 28;
        method_37063(class_4185.method_46430(class_2561.method_43471("cobblepcenhanced.box_nav.go"), button -> jumpCurrent())
                .method_46434(this.panelX + 18, bottomY, 120, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("cobblepcenhanced.box_nav.rename"), button -> openRename())
                .method_46434(this.panelX + 144, bottomY, 86, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("cobblepcenhanced.box_nav.close"), button -> method_25419())
                .method_46434(this.panelX + PANEL_W - 98, bottomY, 80, 20)
                .method_46431());
    }

    /** Screen.render calls this before the widgets; the background is drawn once, in render, under the panel. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Draw order matters. The background comes first, through super because this class's own
     * override is empty. Then come the panel and title, and finally super.method_25394 draws the
     * widgets on top.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        drawPanel(context);
        context.method_51439(this.field_22793, this.field_22785, this.panelX + 14, this.panelY + 10, 0xFFFFFFFF, false);

        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void drawPanel(class_332 context) {
        int x0 = this.panelX;
        int y0 = this.panelY;
        int x1 = this.panelX + PANEL_W;
        int y1 = this.panelY + PANEL_H;

        // Fills the panel and adds two one-pixel frames, light outside and dark inside. It then
        // adds a header band from y0 + 2 to y0 + 25 with a one-pixel line below it; the title
        // drawn at panelY + 10 falls inside that band.
        context.method_25294(x0, y0, x1, y1, 0xF0101014);
        drawRect(context, x0, y0, x1, y1, 0xFF686868);
        drawRect(context, x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF242428);
        context.method_25294(x0 + 2, y0 + 2, x1 - 2, y0 + 25, 0xF01A1A20);
        context.method_25294(x0 + 2, y0 + 25, x1 - 2, y0 + 26, 0xFF303034);
    }

    /**
     * Draws an outline as four one-pixel strips: top, bottom, left and right.
     */
    private static void drawRect(class_332 context, int x0, int y0, int x1, int y1, int color) {
        context.method_25294(x0, y0, x1, y0 + 1, color);
        context.method_25294(x0, y1 - 1, x1, y1, color);
        context.method_25294(x0, y0, x0 + 1, y1, color);
        context.method_25294(x1 - 1, y0, x1, y1, color);
    }

    /**
     * Recomputes matches only when the normalized query changes. Edits that normalize the same,
     * such as "Feu" to "feu " or "#12" to "box 12", therefore keep the current index. A query that
     * normalizes to blank, such as "#" or "box", clears everything and shows the idle text.
     */
    private void refreshMatches() {
        // searchField is null until method_25426 runs, and the resulting empty string takes the
        // blank branch.
        String query = this.searchField != null ? this.searchField.method_1882() : "";
        String normalized = normalizeBoxQuery(query);

        if (normalized.isBlank()) {
            this.lastQuery = "";
            this.matches = List.of();
            this.index = 0;
            setStatus(class_2561.method_43471("cobblepcenhanced.box_nav.idle"));
            return;
        }

        // lastQuery keeps the raw text and is normalized again here, so the comparison is between
        // normalized forms.
        if (!normalized.equals(normalizeBoxQuery(this.lastQuery))) {
            this.lastQuery = query;
            this.matches = findBoxMatches(this.previous, query);
            this.index = 0;
        }

        updateStatus();
    }

    private void nextResult() {
        refreshMatches();
        if (this.matches.isEmpty()) {
            setStatus(class_2561.method_43471("cobblepcenhanced.box_nav.no_result"));
            return;
        }

        // Wraps around: with 3 matches, index 2 moves to (2 + 1) % 3 = 0.
        this.index = (this.index + 1) % this.matches.size();
        updateStatus();
    }

    private void previousResult() {
        refreshMatches();
        if (this.matches.isEmpty()) {
            setStatus(class_2561.method_43471("cobblepcenhanced.box_nav.no_result"));
            return;
        }

        // Adding the size before the modulo keeps the result non-negative: with 3 matches, index 0
        // moves to (0 - 1 + 3) % 3 = 2.
        this.index = (this.index - 1 + this.matches.size()) % this.matches.size();
        updateStatus();
    }

    /**
     * Clears the field text and calls method_25365(true) on it, then clears the match state
     * directly so the status returns to idle.
     */
    private void reset() {
        if (this.searchField != null) {
            this.searchField.method_1852("");
            this.searchField.method_25365(true);
        }
        this.lastQuery = "";
        this.matches = List.of();
        this.index = 0;
        setStatus(class_2561.method_43471("cobblepcenhanced.box_nav.idle"));
    }

    private void updateStatus() {
        if (this.matches.isEmpty()) {
            setStatus(class_2561.method_43471("cobblepcenhanced.box_nav.no_result"));
            return;
        }

        // Clamps index into range for the lookup so a stale index cannot throw. The status shows
        // index + 1, the match count, the display name and the one-based number, e.g. 2, 5, "Feu
        // 1", 7.
        BoxMatch match = this.matches.get(Math.max(0, Math.min(this.index, this.matches.size() - 1)));
        setStatus(class_2561.method_43469(
                "cobblepcenhanced.box_nav.found",
                this.index + 1,
                this.matches.size(),
                match.displayName(),
                match.oneBasedBoxNumber()));
    }

    /**
     * An out-of-range index falls back to the first match. The jump passes the one-based number to
     * PcSearchOverlay.returnToPcBox, and only when class_310.method_1551() returns non-null.
     */
    private void jumpCurrent() {
        refreshMatches();
        if (this.matches.isEmpty()) {
            setStatus(class_2561.method_43471("cobblepcenhanced.box_nav.no_result"));
            return;
        }
        if (this.index < 0 || this.index >= this.matches.size()) {
            this.index = 0;
        }
        BoxMatch match = this.matches.get(this.index);

        class_310 client = class_310.method_1551();
        if (client != null) {
            PcSearchOverlay.returnToPcBox(this.previous, match.oneBasedBoxNumber());
        }
    }

    /**
     * Opens PcBoxRenameScreen for the selected match, passing this navigator as its previous
     * screen along with the one-based number and the display name. When no custom name exists, a
     * type label such as "Feu 2" prefills the field.
     */
    private void openRename() {
        refreshMatches();
        if (this.matches.isEmpty()) {
            setStatus(class_2561.method_43471("cobblepcenhanced.box_nav.no_result"));
            return;
        }
        BoxMatch match = this.matches.get(Math.max(0, Math.min(this.index, this.matches.size() - 1)));
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new PcBoxRenameScreen(this, match.oneBasedBoxNumber(), match.displayName()));
        }
    }

    private void setStatus(class_2561 text) {
        // statusButton is null before method_25426, so earlier calls are ignored.
        if (this.statusButton != null) {
            this.statusButton.method_25355(text);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Entrée / Entrée du pavé numérique ; avec Maj, résultat précédent.
        if (keyCode == 257 || keyCode == 335) {
            // Both Enter codes return true, marking them handled before super sees them. Key code
            // 256 closes through method_25419, and any other key goes to super.
            if ((modifiers & 1) != 0) {
                previousResult();
            } else {
                jumpCurrent();
            }
            return true;
        }

        if (keyCode == 256) {
            method_25419();
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Does not call super. It passes the previous screen and the box number captured in the
     * constructor to PcSearchOverlay.returnToPcBox, and does nothing while field_22787 is null.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            PcSearchOverlay.returnToPcBox(this.previous, this.openedBoxNumber);
        }
    }

    /**
     * A box matches when the query is exactly its positive number, or when its normalized search
     * text contains the normalized query. For "box 3", normalized to "3", box 3 matches by number
     * while boxes 13 or 30, if present, match by substring; results stay in box order. A null from
     * getPc or getBoxes, or a result that is not a List, gives an empty list.
     */
    private static List<BoxMatch> findBoxMatches(class_437 screen, String query) {
        List<BoxMatch> result = new ArrayList<>();
        String normalizedQuery = normalizeBoxQuery(query);
        if (normalizedQuery.isBlank()) {
            return result;
        }

        Object pc = invokeNoArg(screen, "getPc");
        if (pc == null) {
            return result;
        }

        Object boxesObj = invokeNoArg(pc, "getBoxes");
        if (!(boxesObj instanceof List<?> boxes)) {
            return result;
        }

        // parsePositiveInt needs a digits-only string, so "3" gives 3 but "feu 2" gives null and
        // only the substring test applies.
        Integer requestedNumber = parsePositiveInt(normalizedQuery);
        for (int boxIndex = 0; boxIndex < boxes.size(); boxIndex++) {
            int oneBased = boxIndex + 1;
            // The box count comes from the size of the reflected list. Names and types come from
            // the client caches by one-based number.
            String displayName = boxDisplayName(oneBased);
            String searchText = boxSearchText(oneBased, displayName);

            if (requestedNumber != null && requestedNumber == oneBased) {
                result.add(new BoxMatch(boxIndex, displayName));
            } else if (normalizeBoxQuery(searchText).contains(normalizedQuery)) {
                result.add(new BoxMatch(boxIndex, displayName));
            }
        }

        return result;
    }

    private static boolean jumpToBox(class_437 screen, int zeroBasedBoxIndex) {
        if (screen == null) {
            return false;
        }

        Object storageWidget = getPrivateField(screen, "storageWidget");
        if (storageWidget == null) {
            return false;
        }

        boolean changed = false;
        try {
            Method setBox = storageWidget.getClass().getMethod("setBox", int.class);
            setBox.invoke(storageWidget, zeroBasedBoxIndex);
            changed = true;
        } catch (Throwable ignored) {
        }

        if (!changed) {
            try {
                Method setBox = storageWidget.getClass().getDeclaredMethod("setBox", int.class);
                setBox.setAccessible(true);
                setBox.invoke(storageWidget, zeroBasedBoxIndex);
                changed = true;
            } catch (Throwable ignored) {
            }
        }

        if (!changed) {
            setPrivateInt(storageWidget, "box", zeroBasedBoxIndex);
            changed = currentBoxIndex(storageWidget) == zeroBasedBoxIndex;
        }

        if (changed) {
            refreshStorageWidget(storageWidget, zeroBasedBoxIndex);
        }

        return changed;
    }

    private static void refreshStorageWidget(Object storageWidget, int currentBox) {
        if (storageWidget == null) {
            return;
        }

        if (invokeDeclaredNoArg(storageWidget, "setupStorageSlots")) {
            return;
        }

        try {
            Method setBox = storageWidget.getClass().getMethod("setBox", int.class);
            setBox.invoke(storageWidget, Math.max(0, currentBox));
        } catch (Throwable ignored) {
        }
    }

    private static boolean invokeDeclaredNoArg(Object target, String methodName) {
        if (target == null) {
            return false;
        }

        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(methodName);
                method.setAccessible(true);
                method.invoke(target);
                return true;
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return false;
    }

    private static int currentBoxIndex(Object storageWidget) {
        Object value = invokeNoArg(storageWidget, "getBox");
        if (value instanceof Number number) {
            return number.intValue();
        }
        Object field = getPrivateField(storageWidget, "box");
        if (field instanceof Number fieldNumber) {
            return fieldNumber.intValue();
        }
        return -1;
    }

    private static boolean setPrivateInt(Object target, String fieldName, int value) {
        if (target == null) {
            return false;
        }

        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.setInt(target, value);
                return true;
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return false;
    }

    /**
     * Walks from the runtime class up through the superclasses, so a private no-argument method
     * declared in a parent is still found. Any failure, including an exception thrown by the
     * method itself, moves on to the next superclass. The result is null when nothing succeeds or
     * the method returns null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return null;
    }

    private static Object getPrivateField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }

        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return null;
    }

    private static String normalize(String value) {
        if (value == null) {
            return "";
        }
        // Decomposes to NFD and drops combining marks, so "Électrik" becomes "electrik", then
        // lowercases with the root locale and trims. Null gives "".
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .trim();
    }

    private static String normalizeBoxQuery(String value) {
        // Also strips "#" and the words "box" and "boite" anywhere in the text, so "#12", "Box 12"
        // and "boîte 12" all become "12".
        return normalize(value)
                .replace("#", "")
                .replace("box", "")
                .replace("boite", "")
                .trim();
    }

    /**
     * Returns null for null, non-digit text or zero. The pattern \d+ accepts digit strings too
     * large for an int, such as "99999999999". The NumberFormatException those raise is caught, so
     * the search falls back to substring matching.
     */
    private static Integer parsePositiveInt(String value) {
        if (value == null) {
            return null;
        }

        String trimmed = value.trim();
        if (!trimmed.matches("\\d+")) {
            return null;
        }

        try {
            int parsed = Integer.parseInt(trimmed);
            return parsed > 0 ? parsed : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * A custom name from PcBoxNameClientCache wins. Next comes the type's display name with its
     * ordinal among boxes of that type, then "Libre n" when PcBoxTypeClientCache.hasTypes() is
     * true, otherwise "Box n". If boxes 2 and 5 are "fire", box 5 shows as "Feu 2".
     */
    private static String boxDisplayName(int oneBasedBoxNumber) {
        String explicitName = PcBoxNameClientCache.getNameForBoxNumber(oneBasedBoxNumber);
        if (explicitName != null && !explicitName.isBlank()) {
            return explicitName;
        }

        String typeId = PcBoxTypeClientCache.getTypeForBoxNumber(oneBasedBoxNumber);
        if (typeId != null && !typeId.isBlank()) {
            return typeDisplayName(typeId) + " " + typeBoxOrdinal(oneBasedBoxNumber, typeId);
        }

        return PcBoxTypeClientCache.hasTypes()
                ? "Libre " + freeBoxOrdinal(oneBasedBoxNumber)
                : "Box " + oneBasedBoxNumber;
    }

    /**
     * Builds the text a query is matched against: the number, "box n", "boite n" and the display
     * name. A typed box adds its id, French name (twice), aliases and ordinal; an untyped box adds
     * the free/libre words and its free ordinal when hasTypes is true. For the "fire" box 5 above
     * this appends "fire Feu fire feu Feu 2", so "feu 2" or "fire" finds it.
     */
    private static String boxSearchText(int oneBasedBoxNumber, String displayName) {
        String typeId = PcBoxTypeClientCache.getTypeForBoxNumber(oneBasedBoxNumber);
        StringBuilder builder = new StringBuilder();
        builder.append(oneBasedBoxNumber).append(' ')
                .append("box ").append(oneBasedBoxNumber).append(' ')
                .append("boite ").append(oneBasedBoxNumber).append(' ')
                .append(displayName).append(' ');

        if (typeId != null && !typeId.isBlank()) {
            builder.append(typeId).append(' ')
                    .append(typeDisplayName(typeId)).append(' ')
                    .append(typeAliases(typeId)).append(' ')
                    .append(typeDisplayName(typeId)).append(' ')
                    .append(typeBoxOrdinal(oneBasedBoxNumber, typeId)).append(' ');
        } else if (PcBoxTypeClientCache.hasTypes()) {
            builder.append("free libre boite libre free box ")
                    .append(freeBoxOrdinal(oneBasedBoxNumber)).append(' ')
                    .append("libre ").append(freeBoxOrdinal(oneBasedBoxNumber)).append(' ')
                    .append("free ").append(freeBoxOrdinal(oneBasedBoxNumber)).append(' ');
        }

        return builder.toString();
    }

    /**
     * Counts boxes 1..n whose cached type equals typeId, including the box itself, and Math.max
     * keeps the result at least 1. Since it runs for every box during a search, the search is
     * quadratic in the box count.
     */
    private static int typeBoxOrdinal(int oneBasedBoxNumber, String typeId) {
        int ordinal = 0;
        for (int box = 1; box <= oneBasedBoxNumber; box++) {
            String otherType = PcBoxTypeClientCache.getTypeForBoxNumber(box);
            if (typeId.equals(otherType)) {
                ordinal++;
            }
        }
        return Math.max(1, ordinal);
    }

    /**
     * Same count for boxes whose cached type is null or blank, so untyped boxes are numbered 1, 2,
     * 3 in box order.
     */
    private static int freeBoxOrdinal(int oneBasedBoxNumber) {
        int ordinal = 0;
        for (int box = 1; box <= oneBasedBoxNumber; box++) {
            String type = PcBoxTypeClientCache.getTypeForBoxNumber(box);
            if (type == null || type.isBlank()) {
                ordinal++;
            }
        }
        return Math.max(1, ordinal);
    }

    /**
     * Gives a French label for each standard type id; an unknown id is shown as is.
     */
    private static String typeDisplayName(String typeId) {
        return switch (typeId) {
            case "bug" -> "Insecte";
            case "dark" -> "Ténèbres";
            case "dragon" -> "Dragon";
            case "electric" -> "Électrik";
            case "fairy" -> "Fée";
            case "fighting" -> "Combat";
            case "fire" -> "Feu";
            case "flying" -> "Vol";
            case "ghost" -> "Spectre";
            case "grass" -> "Plante";
            case "ground" -> "Sol";
            case "ice" -> "Glace";
            case "normal" -> "Normal";
            case "poison" -> "Poison";
            case "psychic" -> "Psy";
            case "rock" -> "Roche";
            case "steel" -> "Acier";
            case "water" -> "Eau";
            default -> typeId;
        };
    }

    /**
     * Gives search words for each type: the English id plus French spellings with and without
     * accents. An unknown id is its own only alias.
     */
    private static String typeAliases(String typeId) {
        return switch (typeId) {
            case "bug" -> "bug insecte";
            case "dark" -> "dark tenebres ténèbres";
            case "dragon" -> "dragon";
            case "electric" -> "electric electrik électrique electrique";
            case "fairy" -> "fairy fee fée";
            case "fighting" -> "fighting combat";
            case "fire" -> "fire feu";
            case "flying" -> "flying vol";
            case "ghost" -> "ghost spectre";
            case "grass" -> "grass plante";
            case "ground" -> "ground sol";
            case "ice" -> "ice glace";
            case "normal" -> "normal";
            case "poison" -> "poison";
            case "psychic" -> "psychic psy";
            case "rock" -> "rock roche";
            case "steel" -> "steel acier";
            case "water" -> "water eau";
            default -> typeId;
        };
    }

    /**
     * Holds the zero-based list index found in findBoxMatches. Callers use oneBasedBoxNumber for
     * the status, the rename screen and returnToPcBox.
     */
    private record BoxMatch(int zeroBasedBoxIndex, String displayName) {
        private int oneBasedBoxNumber() {
            return zeroBasedBoxIndex + 1;
        }
    }
}
