// Stand-in for the Bukkit API: the materials that KeepItClean names, AIR for an empty hand and a
// few ordinary items for the stand-in server's give line.
package org.bukkit;

public enum Material {
    AIR, BOOK_AND_QUILL, WRITTEN_BOOK, DIAMOND_SWORD, NAME_TAG, PAPER
}
