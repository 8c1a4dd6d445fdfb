/*
 * Builds every Producer as a DecodeProducer, fed with the component's data source and the given
 * consumer.
 */
package imagepipeline;

import core.Consumer;

import pool.FragmentComponent;

public class ProducerFactory {

    public static Producer createProducer(final FragmentComponent fragmentComponent, final com.facebook.imagepipeline.platform.PlatformDecoder platformDecoder, final Consumer consumer) {
        return new DecodeProducer(fragmentComponent.getDataSource(), consumer);
    }
}
