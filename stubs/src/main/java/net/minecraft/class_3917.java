// Stand-in for Minecraft's ScreenHandlerType (intermediary class_3917): the kind of a handler; the client picks the screen by it.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public class_3917(class_3918<T> factory, class_7699 features) {
    }

    /** Stand-in for ScreenHandlerType.Factory (intermediary class_3917.class_3918). */
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
