/*
 * Builds a BleLog from a Request given by the caller.
 */
package resolution;

import request.Request;

public interface Resolver {
    BleLog create(Request request);
}
