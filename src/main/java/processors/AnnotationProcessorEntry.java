/*
 * Registers BaseProcessor's behaviour as an annotation Processor through AutoService.
 */
package processors;

import app.processing.BaseProcessor;
import com.google.auto.service.AutoService;

import javax.annotation.processing.Processor;

@AutoService(Processor.class)
public final class AnnotationProcessorEntry extends BaseProcessor {
}
