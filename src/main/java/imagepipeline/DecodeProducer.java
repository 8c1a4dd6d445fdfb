/*
 * Producer that keeps the data source and consumer given at construction; ProducerFactory builds
 * it.
 */
package imagepipeline;

import pool.DataSource;

import core.Consumer;

public class DecodeProducer extends Producer {
    private final Consumer consumer;
    private final DataSource dataSource;

    public DecodeProducer(DataSource dataSource, Consumer consumer) {
        this.dataSource = dataSource;
        this.consumer = consumer;
    }

}
