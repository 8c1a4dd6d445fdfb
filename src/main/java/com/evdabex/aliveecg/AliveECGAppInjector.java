/*
 * Contract the application component fulfils to inject an AliveECGApp instance.
 */
package com.evdabex.aliveecg;

public interface AliveECGAppInjector {
  void inject(AliveECGApp aliveECGApp);
}
