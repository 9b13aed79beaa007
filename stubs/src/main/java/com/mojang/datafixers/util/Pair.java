// Stand-in for the host's data fixer library: a pair of two values.
package com.mojang.datafixers.util;

public class Pair<F, S> {
}
