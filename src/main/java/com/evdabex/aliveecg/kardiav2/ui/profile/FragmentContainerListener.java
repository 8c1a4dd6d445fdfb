/*
 * Callback contract that is handed a FragmentContainerActivity as its target.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

public interface FragmentContainerListener {
  void onFragmentContainer(FragmentContainerActivity target);
}
