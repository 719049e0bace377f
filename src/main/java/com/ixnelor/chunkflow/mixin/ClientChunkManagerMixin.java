/*
 * Keeps chunks loaded farther from the player while ChunkFlowConfig is enabled. It raises the int
 * argument of method_20180 to at least the extended distance, and cancels method_2859 for
 * positions within that distance of the player's chunk, recording them through
 * ChunkFlowCache.recordRetained. Setting ChunkFlowCache.isForcedDrop bypasses the cancellation,
 * and any Throwable leaves the original call unchanged.
 */
package com.ixnelor.chunkflow.mixin;

import com.ixnelor.chunkflow.ChunkFlowCache;
import com.ixnelor.chunkflow.ChunkFlowConfig;

import net.minecraft.class_1923;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_631;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_631.class)
public abstract class ClientChunkManagerMixin {

    /**
     * require = 0 lets loading continue if no target matches; argsOnly limits the change to the
     * parameter.
     */
    @ModifyVariable(method = "method_20180", at = @At("HEAD"), argsOnly = true, require = 0)
    private int chunkflow$enlargeStorageRadius(int distance) {
        try {
            if (!ChunkFlowConfig.isEnabled()) return distance;
            // Only ever enlarges: 8 with an extended distance of 12 becomes 12, while 16 stays 16.
            return Math.max(distance, ChunkFlowConfig.getExtendedDistance());
        } catch (Throwable t) {
            return distance;
        }
    }

    @Inject(method = "method_2859", at = @At("HEAD"), cancellable = true, require = 0)
    private void chunkflow$preventPrematureUnload(class_1923 pos, CallbackInfo ci) {
        try {
            if (ChunkFlowCache.isForcedDrop || pos == null) return;
            if (!ChunkFlowConfig.isEnabled()) return;

            class_310 client = class_310.method_1551();
            // Without a player and level there is nothing to measure from, so the unload proceeds.
            if (client == null || client.field_1724 == null || client.field_1687 == null) return;

            // Chebyshev distance in chunks between the player and the chunk being unloaded
            int playerChunkX = class_4076.method_18675(client.field_1724.method_31477());
            int playerChunkZ = class_4076.method_18675(client.field_1724.method_31479());
            // Example: player chunk (10, 4) and pos (13, -1) give max(3, 5) = 5.
            int dist = Math.max(Math.abs(playerChunkX - pos.field_9181),
                                Math.abs(playerChunkZ - pos.field_9180));

            // Positions beyond the extended distance fall through and unload normally.
            if (dist <= ChunkFlowConfig.getExtendedDistance()) {
                ChunkFlowCache.recordRetained(pos);
                ci.cancel();
            }
        } catch (Throwable t) {
        }
    }
}
