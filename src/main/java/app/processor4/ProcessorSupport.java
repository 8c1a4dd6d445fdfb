/*
 * Holds the shared default ProcessorOptions, built once with enabled set, which
 * AnnotationProcessor returns for every options map.
 */
package app.processor4;

import app.options.ProcessorOptions;

final class ProcessorSupport {

  final static ProcessorOptions defaultOptions = new ProcessorOptions.Builder()
    .setEnabled(true)
    .build();

  public Iterable<Object> getElements() {

    throw new NullPointerException();
  }

}
