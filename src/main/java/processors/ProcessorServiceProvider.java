/*
 * Registers an empty ProcessorPlugin implementation through AutoService.
 */
package processors;

import app.plugin.ProcessorPlugin;
import com.google.auto.service.AutoService;

@AutoService(ProcessorPlugin.class)
public final class ProcessorServiceProvider implements ProcessorPlugin {
}
