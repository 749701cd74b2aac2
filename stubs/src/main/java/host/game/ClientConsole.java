// The client's console lines: what a player does with keyboard and mouse (key, type, click, scroll, mouse) and what the screen shows (screen).
package host.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;

final class ClientConsole {
    /** The mouse position, in scaled screen pixels. */
    static int mouseX;
    static int mouseY;

    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("enter", 257), Map.entry("kp_enter", 335), Map.entry("escape", 256), Map.entry("esc", 256),
            Map.entry("backspace", 259), Map.entry("delete", 261), Map.entry("tab", 258), Map.entry("space", 32),
            Map.entry("right", 262), Map.entry("left", 263), Map.entry("down", 264), Map.entry("up", 265),
            Map.entry("home", 268), Map.entry("end", 269), Map.entry("shift", 340), Map.entry("ctrl", 341),
            Map.entry("alt", 342));
    /** Modifier name -> {GLFW key code, GLFW modifier bit}. */
    private static final Map<String, int[]> MODIFIERS = Map.of(
            "shift", new int[] {340, 1}, "ctrl", new int[] {341, 2}, "alt", new int[] {342, 4});

    private ClientConsole() {
    }

    /** Runs a client line; false when the line is not one of the client's. */
    static boolean run(String line) {
        String trimmed = line.strip();
        int space = trimmed.indexOf(' ');
        String command = space < 0 ? trimmed : trimmed.substring(0, space);
        String argument = space < 0 ? "" : trimmed.substring(space + 1);
        switch (command) {
            case "key" -> key(argument.strip());
            case "type" -> type(argument);
            case "click" -> click(argument.strip(), false);
            case "ctrl+click" -> click(argument.strip(), true);
            case "scroll" -> scroll(argument.strip());
            case "mouse" -> mouse(argument.strip());
            case "screen" -> screen();
            default -> {
                return false;
            }
        }
        return true;
    }

    private static class_437 currentScreen() {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) {
            Console.print("[client] no screen open");
        }
        return screen;
    }

    /** key <name>: a key binding by translation key, or a key (with shift+/ctrl+/alt+) on the current screen. */
    private static void key(String name) {
        if (name.isEmpty()) {
            Console.print("[client] usage: key <name>|<key binding translation key>");
            return;
        }
        class_304 binding = class_304.byTranslationKey(name);
        if (binding != null) {
            binding.press();
            return;
        }
        if (name.startsWith("key.")) {
            Console.print("[client] no key binding " + name);
            return;
        }
        String[] parts = name.toLowerCase(Locale.ROOT).split("\\+");
        int modifiers = 0;
        List<Integer> held = new ArrayList<>();
        for (int i = 0; i < parts.length - 1; i++) {
            int[] modifier = MODIFIERS.get(parts[i]);
            if (modifier == null) {
                Console.print("[client] unknown modifier: " + parts[i]);
                return;
            }
            modifiers |= modifier[1];
            held.add(modifier[0]);
        }
        Integer code = keyCode(parts[parts.length - 1]);
        if (code == null) {
            Console.print("[client] unknown key: " + parts[parts.length - 1]);
            return;
        }
        class_437 screen = currentScreen();
        if (screen == null) {
            return;
        }
        held.add(code);
        held.forEach(k -> class_3675.setKeyDown(k, true));
        try {
            // Only the allow-key-press event fires here, while Fabric's client also runs the
            // before and after key-press events around the screen call; the key is also never
            // released through the screen's key-release handler.
            if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, code, 0, modifiers)) {
                // The scan code is always 0 here, where the client passes the pressed key's real
                // scan code.
                screen.method_25404(code, 0, modifiers);
            }
        } finally {
            held.forEach(k -> class_3675.setKeyDown(k, false));
        }
    }

    private static Integer keyCode(String name) {
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            return (int) Character.toUpperCase(name.charAt(0));
        }
        return KEYS.get(name);
    }

    /** type <text>: each character goes to the screen's focused widget. */
    private static void type(String text) {
        class_437 screen = currentScreen();
        if (screen == null) {
            return;
        }
        boolean taken = false;
        for (char c : text.toCharArray()) {
            // Each character goes in with modifiers 0, where the client passes the modifier keys
            // held while typing.
            taken |= screen.method_25400(c, 0);
        }
        if (!taken) {
            Console.print("[client] nothing took the typed text (no focused text field)");
        }
    }

    /** click <label>: moves the mouse onto the matching widget (or drawn text) and clicks there. */
    private static void click(String label, boolean control) {
        class_437 screen = currentScreen();
        if (screen == null) {
            return;
        }
        if (label.isEmpty()) {
            Console.print("[client] usage: click <label>");
            return;
        }
        String target = findTarget(screen, label.toLowerCase(Locale.ROOT));
        if (target == null) {
            Console.print("[client] nothing to click matches \"" + label + "\"");
            return;
        }
        if (control) {
            class_3675.setKeyDown(341, true);
        }
        boolean handled;
        try {
            // Button 0 is the left button, and this is a press only: no mouse-release call
            // follows, as the client would make when the button is let go.
            handled = screen.method_25402(mouseX, mouseY, 0);
        } finally {
            class_3675.setKeyDown(341, false);
        }
        Console.print("[client] " + (control ? "ctrl+clicked " : "clicked ") + target + " at " + mouseX + "," + mouseY
                + (handled ? "" : ": nothing happened"));
    }

    /**
     * Finds what the label names and puts the mouse on it: a widget whose message is the label, then one whose
     * message or tooltip contains it, then one whose tooltip shows it once hovered, then a text the screen draws.
     */
    private static String findTarget(class_437 screen, String label) {
        List<class_339> widgets = screen.widgets().stream().filter(w -> w.field_22764).toList();
        for (int pass = 0; pass < 4; pass++) {
            for (class_339 widget : widgets) {
                int centerX = widget.method_46426() + widget.getWidth() / 2;
                int centerY = widget.method_46427() + widget.getHeight() / 2;
                if (pass == 3) {
                    try {
                        widget.method_25394(new class_332(), centerX, centerY, 0.0F);
                    } catch (RuntimeException e) {
                        continue;
                    }
                }
                String message = widget.getMessage() == null ? "" : widget.getMessage().getString().toLowerCase(Locale.ROOT);
                String tooltip = widget.getTooltip() == null ? "" : widget.getTooltip().getText().getString().toLowerCase(Locale.ROOT);
                boolean match = switch (pass) {
                    case 0 -> message.equals(label);
                    case 1 -> message.contains(label);
                    default -> tooltip.contains(label);
                };
                if (match) {
                    mouseX = centerX;
                    mouseY = centerY;
                    return describe(widget);
                }
            }
        }
        for (class_332.Drawn drawn : ClientHost.render(screen).drawn()) {
            if (drawn.kind().equals("text") && drawn.what().toLowerCase(Locale.ROOT).contains(label)) {
                mouseX = (drawn.x1() + drawn.x2()) / 2;
                mouseY = (drawn.y1() + drawn.y2()) / 2;
                return "text \"" + drawn.what() + "\"";
            }
        }
        return null;
    }

    /** scroll <amount>: the mouse wheel at the mouse position; positive is up. */
    private static void scroll(String amount) {
        class_437 screen = currentScreen();
        if (screen == null) {
            return;
        }
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            Console.print("[client] usage: scroll <amount>");
            return;
        }
        // The amount reaches the screen as given, with horizontal 0, whereas the client first
        // scales the wheel movement by the scroll sensitivity option.
        if (!screen.method_25401(mouseX, mouseY, 0.0, value)) {
            Console.print("[client] the scroll did nothing");
        }
    }

    /** mouse <x> <y>: moves the mouse. */
    private static void mouse(String position) {
        String[] parts = position.split("\\s+");
        try {
            int x = Integer.parseInt(parts[0]);
            int y = Integer.parseInt(parts[1]);
            mouseX = x;
            mouseY = y;
        } catch (RuntimeException e) {
            Console.print("[client] usage: mouse <x> <y>");
        }
    }

    /** screen: renders the current screen once and prints it, its widgets and what it drew. */
    private static void screen() {
        class_437 screen = currentScreen();
        if (screen == null) {
            return;
        }
        class_332 context = ClientHost.render(screen);
        Console.print("[screen] " + simpleName(screen.getClass()) + " \"" + screen.getTitle().getString() + "\" "
                + screen.field_22789 + "x" + screen.field_22790 + ", mouse at " + mouseX + "," + mouseY);
        for (class_339 widget : screen.widgets()) {
            Console.print("  widget " + describe(widget));
        }
        int thin = 0;
        String previousKey = null;
        String firstOfRun = null;
        int repeats = 0;
        List<String> lines = new ArrayList<>();
        List<class_332.Drawn> all = context.drawn();
        for (int i = 0; i < all.size(); i++) {
            class_332.Drawn drawn = all.get(i);
            int width = drawn.x2() - drawn.x1();
            int height = drawn.y2() - drawn.y1();
            if (isThin(drawn) && isOutline(all, i)) {
                // Four 1 px strips of one colour around a rectangle are shown as one border.
                drawn = new class_332.Drawn("border", drawn.x1(), drawn.y1(), drawn.x2(), all.get(i + 1).y2(), drawn.color(), null);
                width = drawn.x2() - drawn.x1();
                height = drawn.y2() - drawn.y1();
                i += 3;
            } else if (isThin(drawn)) {
                thin++;
                continue;
            }
            // A run of the same texture or fill (same size and colour) is shown once, with a count.
            String key = drawn.kind().equals("text") ? null : drawn.kind() + drawn.what() + drawn.color() + ":" + width + "x" + height;
            if (key != null && key.equals(previousKey)) {
                repeats++;
                lines.set(lines.size() - 1, firstOfRun + " (and " + repeats + " more like it)");
                continue;
            }
            previousKey = key;
            firstOfRun = describe(drawn);
            repeats = 0;
            lines.add(firstOfRun);
        }
        lines.forEach(line -> Console.print("  " + line));
        if (thin > 0) {
            Console.print("  + " + thin + " thin fills (borders and lines)");
        }
    }

    private static boolean isThin(class_332.Drawn drawn) {
        return drawn.kind().equals("fill") && (drawn.x2() - drawn.x1() <= 2 || drawn.y2() - drawn.y1() <= 2);
    }

    /** Whether draws i..i+3 are the top, bottom, left and right 1 px strips of one rectangle, in one colour. */
    private static boolean isOutline(List<class_332.Drawn> drawn, int i) {
        if (i + 3 >= drawn.size()) {
            return false;
        }
        class_332.Drawn top = drawn.get(i);
        class_332.Drawn bottom = drawn.get(i + 1);
        class_332.Drawn left = drawn.get(i + 2);
        class_332.Drawn right = drawn.get(i + 3);
        int x1 = top.x1();
        int y1 = top.y1();
        int x2 = top.x2();
        int y2 = bottom.y2();
        for (class_332.Drawn strip : List.of(top, bottom, left, right)) {
            if (!strip.kind().equals("fill") || strip.color() != top.color()) {
                return false;
            }
        }
        return y2 - y1 > 2 && x2 - x1 > 2
                && top.equals(new class_332.Drawn("fill", x1, y1, x2, y1 + 1, top.color(), null))
                && bottom.equals(new class_332.Drawn("fill", x1, y2 - 1, x2, y2, top.color(), null))
                && left.equals(new class_332.Drawn("fill", x1, y1, x1 + 1, y2, top.color(), null))
                && right.equals(new class_332.Drawn("fill", x2 - 1, y1, x2, y2, top.color(), null));
    }

    private static String describe(class_339 widget) {
        StringBuilder out = new StringBuilder();
        out.append(widget instanceof class_342 ? "text field" : widget.getClass() == class_4185.class ? "button" : simpleName(widget.getClass()));
        out.append(" \"").append(widget.getMessage() == null ? "" : widget.getMessage().getString()).append('"');
        out.append(" at ").append(widget.method_46426()).append(',').append(widget.method_46427())
                .append(' ').append(widget.getWidth()).append('x').append(widget.getHeight());
        if (widget instanceof class_342 field) {
            out.append(" text=\"").append(field.method_1882()).append('"');
            if (field.method_1882().isEmpty() && field.getPlaceholder() != null) {
                out.append(" placeholder=\"").append(field.getPlaceholder().getString()).append('"');
            }
        }
        if (!widget.field_22763) {
            out.append(" inactive");
        }
        if (!widget.field_22764) {
            out.append(" hidden");
        }
        if (widget.method_25370()) {
            out.append(" focused");
        }
        if (widget.getTooltip() != null) {
            out.append(" tooltip=\"").append(widget.getTooltip().getText().getString()).append('"');
        }
        return out.toString();
    }

    private static String describe(class_332.Drawn drawn) {
        String at = drawn.x1() + "," + drawn.y1();
        return switch (drawn.kind()) {
            case "fill" -> String.format("fill %s to %d,%d #%08X", at, drawn.x2(), drawn.y2(), drawn.color());
            case "border" -> String.format("border %s to %d,%d #%08X", at, drawn.x2(), drawn.y2(), drawn.color());
            case "text" -> String.format("text %s #%06X \"%s\"", at, drawn.color() & 0xFFFFFF, drawn.what());
            case "texture" -> "texture " + drawn.what() + " at " + at + " " + (drawn.x2() - drawn.x1()) + "x" + (drawn.y2() - drawn.y1());
            case "item" -> "item " + drawn.what() + " at " + at;
            default -> drawn.kind() + " \"" + drawn.what() + "\" at " + at;
        };
    }

    private static String simpleName(Class<?> type) {
        String name = type.getName();
        return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
    }
}
