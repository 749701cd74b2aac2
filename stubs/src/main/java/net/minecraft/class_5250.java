// Stand-in for Minecraft's MutableText (intermediary class_5250): a content, its appended siblings and formatting.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    /** Formatting is kept for whoever wants it; getString() never prints it. */
    public final List<class_124> formatting = new ArrayList<>();

    class_5250(class_7417 content) {
        this.content = content;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** formatted */
    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.siblings.addAll(siblings);
        copy.formatting.addAll(formatting);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content.asString());
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /**
     * Gives the plain string, unlike Minecraft, whose toString prints the content, siblings and
     * style in a debug form.
     */
    @Override
    public String toString() {
        return getString();
    }
}
