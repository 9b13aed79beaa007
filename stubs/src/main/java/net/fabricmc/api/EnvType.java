// Stand-in for Fabric Loader: the side a piece of code runs on.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
