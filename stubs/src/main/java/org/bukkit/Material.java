// Stand-in for the Paper server API: a few item types.
package org.bukkit;

public enum Material { STONE, BREAD, DIAMOND, ENDER_PEARL }
