/*
 * One entry of a tier's upgrade cost: a namespaced item id and the number of that item required.
 */
package com.vallatia.cobblepcenhanced.tier;

public class PcCostItem {
    public String item;
    public int count;

    public PcCostItem() {
    }

    public PcCostItem(String item, int count) {
        this.item = item;
        this.count = count;
    }
}
