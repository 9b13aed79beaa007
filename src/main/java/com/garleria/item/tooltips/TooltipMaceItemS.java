/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.garleria.item.tooltips;

public class TooltipMaceItemS {
}
