/*
 * Holds the data for one PC tier, plus factory methods that each build a new default tier object.
 * The id is matched case-insensitively against a player's tierId. unlockedBoxes is the number of
 * boxes the tier grants, and the code that uses it caps it at the server's maxBoxes. cost lists
 * the items removed from the inventory to upgrade into this tier.
 */
package com.vallatia.cobblepcenhanced.tier;

public class PcTier {
    public String id;
    public String displayName;
    public int unlockedBoxes;
    public PcCostItem[] cost;

    public static PcTier classic() {
        PcTier t = new PcTier();
        t.id = "classic";
        t.displayName = "CLASSIC";
        t.unlockedBoxes = 46;
        // An empty cost array makes the tier free to reach, and PcTierService reports it with the
        // no_cost message.
        t.cost = new PcCostItem[0];
        return t;
    }

    public static PcTier iron() {
        PcTier t = new PcTier();
        t.id = "iron";
        t.displayName = "IRON";
        t.unlockedBoxes = 82;
        t.cost = new PcCostItem[]{new PcCostItem("minecraft:iron_block", 8)};
        return t;
    }

    public static PcTier gold() {
        PcTier t = new PcTier();
        t.id = "gold";
        t.displayName = "GOLD";
        t.unlockedBoxes = 136;
        t.cost = new PcCostItem[]{new PcCostItem("minecraft:gold_block", 8)};
        return t;
    }

    public static PcTier emerald() {
        PcTier t = new PcTier();
        t.id = "emerald";
        t.displayName = "EMERALD";
        t.unlockedBoxes = 172;
        t.cost = new PcCostItem[]{new PcCostItem("minecraft:emerald_block", 8)};
        return t;
    }

    public static PcTier diamond() {
        PcTier t = new PcTier();
        t.id = "diamond";
        t.displayName = "DIAMOND";
        t.unlockedBoxes = 208;
        t.cost = new PcCostItem[]{new PcCostItem("minecraft:diamond_block", 8)};
        return t;
    }

    public static PcTier netherite() {
        PcTier t = new PcTier();
        t.id = "netherite";
        t.displayName = "NETHERITE";
        t.unlockedBoxes = 244;
        t.cost = new PcCostItem[]{new PcCostItem("minecraft:netherite_ingot", 18)};
        return t;
    }

    public static PcTier star() {
        PcTier t = new PcTier();
        // The id is nether_star, not star; both the state store and the tier service still accept
        // a stored star id as this tier.
        t.id = "nether_star";
        t.displayName = "NETHER STAR";
        t.unlockedBoxes = 280;
        t.cost = new PcCostItem[]{new PcCostItem("minecraft:nether_star", 1)};
        return t;
    }
}
