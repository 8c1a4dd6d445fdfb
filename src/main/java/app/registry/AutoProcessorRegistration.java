/*
 * Registers BaseProcessor, through an empty subclass, as an annotation Processor service via
 * AutoService.
 */
package app.registry;

import com.google.auto.service.AutoService;

import javax.annotation.processing.Processor;

import processor.BaseProcessor;

@AutoService(Processor.class)
public final class AutoProcessorRegistration extends BaseProcessor {}
