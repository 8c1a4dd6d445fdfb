/*
 * AutoService registers this as a ProcessorPlugin service implementation.
 */
package app.processor;

import app.plugins.ProcessorPlugin;

import com.google.auto.service.AutoService;

@AutoService(ProcessorPlugin.class)
public final class ProcessorProvider implements ProcessorPlugin {
}
