// Stand-in for Minecraft's Text (intermediary class_2561): translatable, literal and empty texts.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    /** translatable */
    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]));
    }

    /** translatable with arguments */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args));
    }

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(new class_8828(text));
    }

    /** empty */
    static class_5250 method_43473() {
        return method_43470("");
    }

    /** getContent */
    class_7417 method_10851();

    /** copy */
    class_5250 method_27661();
}
