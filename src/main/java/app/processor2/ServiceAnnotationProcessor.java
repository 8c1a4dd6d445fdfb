/*
 * Registered through AutoService as an annotation processor; all its behaviour comes from
 * BaseProcessor, with nothing added.
 */
package app.processor2;

import com.google.auto.service.AutoService;

import javax.annotation.processing.Processor;

import app.processor.BaseProcessor;

@AutoService(Processor.class)
public final class ServiceAnnotationProcessor extends BaseProcessor {}
