// Stand-in for Fabric Loader's FabricLoader: the running game's folders (the working directory or the run folder the host sets, and its config/).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    private Path gameDir;

    public Path getGameDir() {
        return gameDir != null ? gameDir : Path.of(System.getProperty("user.dir")).toAbsolutePath();
    }

    /** The host's run folder as the game folder, instead of the working directory. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
