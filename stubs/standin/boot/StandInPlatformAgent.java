// Stand-in for the launcher's Mixin platform agent: tells Mixin that this run is the client side.
package standin.boot;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

public class StandInPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override public void init() {}
    @Override public String getSideName() { return "CLIENT"; }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
}
