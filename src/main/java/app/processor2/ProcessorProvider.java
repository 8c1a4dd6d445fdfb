/*
 * Registered through AutoService as a ProcessorPlugin service provider and declares no members of
 * its own.
 */
package app.processor2;

import com.google.auto.service.AutoService;

import app.plugin.ProcessorPlugin;

@AutoService(ProcessorPlugin.class)
public final class ProcessorProvider implements ProcessorPlugin {}
