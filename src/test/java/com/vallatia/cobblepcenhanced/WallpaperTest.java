package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wallpaper picker (job 35) and the wallpaper the PC draws (job 46). */
class WallpaperTest {
    private static final String WALLPAPERS = "config/CobblePCEnhanced/wallpapers.properties";
    private static final String GRID = " alpha 0.34 at 122,61 160x133";

    @TempDir
    Path dir;

    // Jobs 35 and 46: a click sets the open box's wallpaper, saved to the client config and drawn by the PC; other
    // boxes keep Cobblemon's look; Ctrl+click sets every box.
    @Test
    void pickerSetsTheWallpaperThePcDraws() throws Exception {
        TestHost host = new TestHost(dir);
        String picker = host.run("/pc", "click Box wallpaper", "screen");
        assertTrue(picker.contains("PcWallpaperPickerScreen \"Box wallpaper\"") && picker.contains("\"Box 1\""), picker);
        assertTrue(picker.indexOf("fill 0,0 to 427,240") == picker.lastIndexOf("fill 0,0 to 427,240"), picker);
        String pc = host.run("click Fire", "click Close", "screen");
        assertTrue(host.read(WALLPAPERS).contains("box.1=fire"));
        assertTrue(pc.contains("BoxNameWidget \"Box 1\"") && pc.contains("wallpapers/fire_wallpaper.png" + GRID), pc);
        String box2 = host.run("mouse 200 120", "scroll -1", "screen");
        assertTrue(box2.contains("BoxNameWidget \"Box 2\"") && !box2.contains("_wallpaper.png"), box2);

        String all = host.run("click Box wallpaper", "ctrl+click Normal", "click Close", "screen");
        assertTrue(all.contains("BoxNameWidget \"Box 2\"") && all.contains("wallpapers/normal_wallpaper.png" + GRID), all);
        String file = host.read(WALLPAPERS);
        assertTrue(file.contains("box.1=normal") && file.contains("box.280=normal") && !file.contains("fire"), file);
    }

    // The auto-type rule: a box without a type and without a type in its name keeps Cobblemon's look; a type named in
    // the box name (here in French) picks that wallpaper; a mapped type wins over the name.
    @Test
    void autoTypeFollowsTheBoxTypeThenItsName() throws Exception {
        TestHost host = new TestHost(dir);
        String plain = host.run("/pc", "click Box wallpaper", "ctrl+click Auto", "click Close", "screen");
        assertTrue(host.read(WALLPAPERS).contains("box.1=auto_type"));
        assertFalse(plain.contains("_wallpaper.png"), plain);
        String named = host.run("click Rename this box", "key ctrl+a", "type Feu de camp", "key enter", "screen");
        assertTrue(named.contains("wallpapers/fire_wallpaper.png" + GRID), named);
        String mapped = host.run("/cpe map auto equal", "click Rename this box", "key ctrl+a", "type Eau", "key enter", "screen");
        assertTrue(mapped.contains("BoxNameWidget \"Eau\"") && mapped.contains("wallpapers/steel_wallpaper.png" + GRID), mapped);
    }
}
