// Stand-in for Minecraft's TranslatableTextContent (intermediary class_2588): a key and its arguments, resolved through the Language.
package net.minecraft;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_2588 implements class_7417 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** getKey */
    public String method_11022() {
        return key;
    }

    /** The translation with its %s / %1$s arguments filled in; the key when there is none; the raw pattern when it doesn't fit the arguments. */
    @Override
    public String asString() {
        String pattern = class_2477.method_10517().method_48307(key, key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2)) && m.group(1) == null) {
                out.append('%');
                continue;
            }
            if (!"s".equals(m.group(2))) {
                return pattern;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                return pattern;
            }
            Object arg = args[index];
            out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
        }
        return out.append(pattern.substring(last)).toString();
    }
}
