/*
 * Exposes BaseProcessor's behavior as a javax Processor service, registered through AutoService's
 * generated service file.
 */
package app.processor3;

import com.google.auto.service.AutoService;

import javax.annotation.processing.Processor;

import app.processor.BaseProcessor;

@AutoService(Processor.class)
public final class AutoProcessorRegistrar extends BaseProcessor {
}
