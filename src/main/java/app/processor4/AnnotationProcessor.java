/*
 * Registers a BaseProcessor subclass as an annotation Processor through AutoService. Element
 * queries are forwarded to a private ProcessorSupport instance. The options hook always yields
 * ProcessorSupport's shared defaults.
 */
package app.processor4;

import app.types.TypeRef;

import com.google.auto.service.AutoService;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Optional;

import javax.annotation.processing.Processor;

import app.options.ProcessorOptions;

import app.processing.BaseProcessor;

@AutoService(Processor.class)
public final class AnnotationProcessor extends BaseProcessor {

  private final ProcessorSupport delegate = new ProcessorSupport();
  private final Optional<ImmutableSet<TypeRef>> allowedTypes;
  private final Optional<ImmutableSet<Object>> excludedTypes;

  @Override
  public Iterable<Object> getElements() {
    return this.delegate.getElements();
  }

  /**
   * ServiceLoader instantiates the processor through this public no-argument constructor, which
   * leaves both type sets empty.
   */
  public AnnotationProcessor() {
    this(Optional.empty(), Optional.empty());
  }

  private static ProcessorOptions getOptions(final Map options) {
    // The supplied options are ignored; the fixed defaults are always used.
    return ProcessorSupport.defaultOptions;
  }

  private AnnotationProcessor(final Optional<ImmutableSet<TypeRef>> allowedTypes, final Optional<ImmutableSet<Object>> excludedTypes) {

    // BaseProcessor receives getOptions as its function for turning an options map into
    // ProcessorOptions.
    super(AnnotationProcessor::getOptions);
    this.allowedTypes = allowedTypes;
    this.excludedTypes = excludedTypes;
  }

}
