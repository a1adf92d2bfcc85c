// Stand-in for the Paper server API: an item type and an amount, and the byte form of a slot row.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.bukkit.Material;

public class ItemStack {

    private final Material type;
    private final int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    /** Each slot in order: its type name, empty for an empty slot, then its amount. */
    public static byte[] serializeItemsAsBytes(ItemStack[] items) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // Paper writes its own versioned item format instead, so only this stub can read these
            // bytes back.
            out.writeInt(items.length);
            for (ItemStack item : items) {
                out.writeUTF(item == null ? "" : item.type.name());
                out.writeInt(item == null ? 0 : item.amount);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static ItemStack[] deserializeItemsFromBytes(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) {
                String type = in.readUTF();
                int amount = in.readInt();
                items[i] = type.isEmpty() ? null : new ItemStack(Material.valueOf(type), amount);
            }
            return items;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Paper prints ItemStack{TYPE x amount} with any item meta, not this shorter form.
     */
    @Override
    public String toString() { return type + " x" + amount; }
}
