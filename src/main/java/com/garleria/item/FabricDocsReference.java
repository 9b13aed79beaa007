/*
 * Holds the mod's namespace string as a public constant.
 */
package com.garleria.item;

public class FabricDocsReference {
    public static final String chroma = "chroma";
}
