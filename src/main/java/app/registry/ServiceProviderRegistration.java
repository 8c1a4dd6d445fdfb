/*
 * Registers an empty ProcessorPlugin implementation as a service entry through AutoService.
 */
package app.registry;

import com.google.auto.service.AutoService;

import plugin.ProcessorPlugin;

@AutoService(ProcessorPlugin.class)
public final class ServiceProviderRegistration implements ProcessorPlugin {}
