// Stand-in for Minecraft's RegistryWrapper: read access to registries while (de)serialising.
package net.minecraft;

public interface class_7225<T> {
    /** Stand-in for RegistryWrapper.WrapperLookup: the registries a saved state is read and written with. */
    interface class_7874 {
    }
}
