/*
 * Registers a ProcessorPlugin through AutoService. The public no-argument constructor, which
 * ServiceLoader requires, leaves the excluded type set empty.
 */
package app.processor4;

import app.plugins.ProcessorPlugin;
import app.types.TypeRef;

import com.google.auto.service.AutoService;
import com.google.common.collect.ImmutableSet;

import java.util.Optional;

@AutoService(ProcessorPlugin.class)
public final class ProcessorRegistrar implements ProcessorPlugin {

  public ProcessorRegistrar() {

    this(Optional.empty());
  }

  private ProcessorRegistrar(final Optional<ImmutableSet<TypeRef>> excludedTypes) {

    this.excludedTypes = excludedTypes;
  }

  private final Optional<ImmutableSet<TypeRef>> excludedTypes;

}
