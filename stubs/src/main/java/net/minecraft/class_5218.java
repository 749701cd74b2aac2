// Stand-in for Minecraft's WorldSavePath (intermediary class_5218): a path inside the world folder.
package net.minecraft;

public final class class_5218 {
    /** ROOT: the world folder itself */
    public static final class_5218 field_24188 = new class_5218(".");
    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String relativePath() {
        return relativePath;
    }
}
