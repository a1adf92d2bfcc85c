// Stand-in for the Paper server API: a row of slots, null where empty.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

    private ItemStack[] contents;

    public Inventory(int size) { contents = new ItemStack[size]; }

    public ItemStack[] getContents() { return contents.clone(); }

    public void setContents(ItemStack[] items) { contents = Arrays.copyOf(items, contents.length); }
}
