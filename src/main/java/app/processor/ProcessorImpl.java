/*
 * AutoService lists this BaseProcessor subclass as a javax annotation Processor service.
 */
package app.processor;

import app.processing.BaseProcessor;

import com.google.auto.service.AutoService;

import javax.annotation.processing.Processor;

@AutoService(Processor.class)
public final class ProcessorImpl extends BaseProcessor {
}
