// Stand-in for Cobblemon's NetworkPacket: a message sent between server and client.
package com.cobblemon.mod.common.api.net;

public interface NetworkPacket<T extends NetworkPacket<T>> {
}
