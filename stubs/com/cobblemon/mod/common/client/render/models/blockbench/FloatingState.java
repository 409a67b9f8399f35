// Stand-in for Cobblemon's FloatingState: the pose state of a model drawn in a GUI, not attached to an entity.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState extends PosableState {
}
