/*
 * Registers an empty ProcessorPlugin implementation for ServiceLoader discovery through
 * AutoService.
 */
package app.processing.services;

import com.google.auto.service.AutoService;

import app.processing.plugin.ProcessorPlugin;

@AutoService(ProcessorPlugin.class)
public final class ServiceRegistrar implements ProcessorPlugin {
}
