/*
 * Supplies the fixed value 5000 used as the pairing-request timeout.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import callback.IntProvider;

public final class TimeoutProvider implements IntProvider {
   @Override
   public final int get() {
      return 5000;
   }
}
