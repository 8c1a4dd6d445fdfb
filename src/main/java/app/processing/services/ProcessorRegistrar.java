/*
 * Exposes BaseProcessor unchanged as an annotation Processor, registered through an
 * AutoService-generated service file.
 */
package app.processing.services;

import com.google.auto.service.AutoService;

import javax.annotation.processing.Processor;

import app.processing.base.BaseProcessor;

@AutoService(Processor.class)
public final class ProcessorRegistrar extends BaseProcessor {
}
