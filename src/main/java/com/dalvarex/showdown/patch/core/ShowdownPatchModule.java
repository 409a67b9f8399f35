/*
 * Contract for one patch step applied to a directory root.
 */
package com.dalvarex.showdown.patch.core;

import java.io.IOException;
import java.nio.file.Path;

public interface ShowdownPatchModule {
    void patch(Path showdownDir) throws IOException;
}
