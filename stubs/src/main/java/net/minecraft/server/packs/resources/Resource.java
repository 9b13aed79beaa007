// Stand-in for the host: one resource file found by a resource manager.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    // No files are read here: the resource's content is empty.
    public InputStream open() throws IOException {
        return InputStream.nullInputStream();
    }
}
