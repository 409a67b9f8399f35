// Stand-in for Fabric Loader's Mixin bootstrap service: names the stand-in loader's Mixin service.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class GameMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Fabric Loader stand-in";
    }

    @Override
    public String getServiceClassName() {
        return GameMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
