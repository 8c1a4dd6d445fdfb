/*
 * Registers an empty ProcessorPlugin implementation as a service through AutoService.
 */
package app.processor3;

import com.google.auto.service.AutoService;

import app.plugin.ProcessorPlugin;

@AutoService(ProcessorPlugin.class)
public final class AutoServiceRegistrar implements ProcessorPlugin {
}
