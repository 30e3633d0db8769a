/*
 * Stand-in for an outside colour helper (served by no registry): gives a key, such as a sender's
 * name or a chat's id, a colour from a fixed palette, picked by the key's hash.
 */
package com.palette.color.util;

public class NameColorMapper {

    public static final NameColorMapper instance = new NameColorMapper();

    private static final int[] PALETTE = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5,
            0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFF4511E, 0xFF6D4C41, 0xFF546E7A};

    public int getColor(Object key) {
        return PALETTE[Math.abs(key.hashCode() % PALETTE.length)];
    }
}
