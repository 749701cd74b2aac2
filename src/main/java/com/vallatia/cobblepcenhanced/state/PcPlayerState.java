/*
 * Mutable per-player PC record whose public fields are written to and read from JSON, with field
 * initializers as the defaults for a new player.
 */
package com.vallatia.cobblepcenhanced.state;

import java.util.LinkedHashMap;
import java.util.Map;

public class PcPlayerState {
    public String tierId = "classic";
    public String searchLanguage = "bilingual";
    public int unlockedBoxes = 46;
    public int effectiveBoxes = 46;
    public boolean pendingShrink = false;
    public int pendingShrinkTargetBoxes = 0;
    public int pendingShrinkOriginalBoxes = 0;
    public Map<String, String> temporaryBoxes = new LinkedHashMap<>();
}
