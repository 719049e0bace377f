/*
 * Keeps chunks stored client-side out to the configured extended distance: it raises the storage
 * radius and cancels drops of chunks within that distance, recording each one it keeps. Each hook
 * falls back to vanilla behaviour on any throwable.
 */
package com.ixnelor.chunkflow.mixin;

import com.ixnelor.chunkflow.ChunkFlowCache;
import com.ixnelor.chunkflow.ChunkFlowConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientChunkCache.class)
public abstract class ClientChunkCacheMixin {

    /**
     * Raises but never lowers the radius: vanilla 8 with extended 16 gives 16; 20 stays 20.
     */
    @ModifyVariable(method = "updateViewRadius", at = @At("HEAD"), argsOnly = true, require = 0)
    private int chunkflow$enlargeStorageRadius(int radius) {
        try {
            if (!ChunkFlowConfig.isEnabled()) return radius;
            return Math.max(radius, ChunkFlowConfig.getExtendedDistance());
        } catch (Throwable t) { return radius; }
    }

    @Inject(method = "drop", at = @At("HEAD"), cancellable = true, require = 0)
    private void chunkflow$preventPrematureDrop(ChunkPos pos, CallbackInfo ci) {
        try {
            // A set forced-drop flag lets deliberate removals through.
            if (ChunkFlowCache.isForcedDrop || pos == null) return;
            if (!ChunkFlowConfig.isEnabled()) return;

            Minecraft client = Minecraft.getInstance();
            // Without a player or level there is no position to measure from, so the drop
            // proceeds.
            if (client == null || client.player == null || client.level == null) return;

            int playerChunkX = SectionPos.blockToSectionCoord(client.player.getBlockX());
            int playerChunkZ = SectionPos.blockToSectionCoord(client.player.getBlockZ());
            // Chebyshev distance in chunks: player chunk (3,5) and pos (10,-1) give max(7,6)=7.
            int dist = Math.max(Math.abs(playerChunkX - pos.x()), Math.abs(playerChunkZ - pos.z()));

            if (dist <= ChunkFlowConfig.getExtendedDistance()) {
                ChunkFlowCache.recordRetained(pos);
                ci.cancel(); // keep chunk in storage
            }
        } catch (Throwable t) {
            // swallow defensively
        }
    }
}
