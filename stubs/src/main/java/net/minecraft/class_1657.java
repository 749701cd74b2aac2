// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): profile, inventory and hands.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    public class_1657(class_1937 world, GameProfile profile) {
        super(world, profile.getId());
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    /** getInventory: the live inventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    /** setStackInHand */
    public void method_6122(class_1268 hand, class_1799 stack) {
        inventory.method_5447(hand == class_1268.field_5808 ? inventory.field_7545 : class_1661.OFF_HAND, stack);
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        // Indexes with field_7545 unchecked: a value past 8 gives that inventory slot's stack or
        // throws, where Minecraft gives an empty stack for a slot outside the hotbar.
        return inventory.method_5438(inventory.field_7545);
    }

    /** getOffHandStack */
    public class_1799 method_6079() {
        return inventory.method_5438(class_1661.OFF_HAND);
    }
}
