/*
 * MemoryFactory that, at construction, takes the bitmap pool from a FragmentComponent and wraps
 * that component's chunk factory in a new ChunkAllocator.
 */
package imagepipeline;

import factory.MemoryFactory;

import pool.FragmentComponent;

public class PoolingMemoryFactory implements MemoryFactory {

    private final com.facebook.imagepipeline.memory.BitmapPool bitmapPool;

    private final ChunkAllocator chunkAllocator;

    public PoolingMemoryFactory(final FragmentComponent fragmentComponent) {
        bitmapPool = fragmentComponent.getBitmapPool();
        chunkAllocator = new ChunkAllocator(fragmentComponent.getChunkFactory());
    }


}
