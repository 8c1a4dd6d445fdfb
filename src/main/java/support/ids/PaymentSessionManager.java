/*
 * Wraps a single shared sdk object behind a lazily created singleton. getInstance creates the
 * instance and fetches sdk together. configure, initialize and setListener each forward their
 * arguments to sdk and let PaymentException pass to the caller. initialize also records whether
 * the receiver is a subclass and passes that flag along.
 */
package support.ids;

import android.content.Context;

import com.cardinalcommerce.a.B_2;

import config.ConfigRequest;
import config.SessionParams;
import error.PaymentException;
import listener.SessionListener;

public class PaymentSessionManager {
    private static PaymentSessionManager instance;
    /**
     * Assigned only in getInstance, so getInstance must have run before any of the forwarding
     * methods is called.
     */
    private static B_2 sdk;
    
    /**
     * Static, so it is shared by all instances and overwritten by every initialize call.
     */
    private static boolean initialized;
    
    private static final Object lock = new Object();
    
    public static synchronized PaymentSessionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PaymentSessionManager();
                    sdk = B_2.l();
                }
            }
        }
        return instance;
    }
    
    public void configure(String orgUnitId, String jwtToken, ConfigRequest options) throws PaymentException {
        PaymentSessionManager.sdk.h(orgUnitId, jwtToken, options);
    }
    
    public void initialize(Context context, SessionParams params) throws PaymentException {
        String manager_name = PaymentSessionManager.class.getName();
        
        // True when called through a subclass
        initialized = !this.getClass().getName().equals(manager_name);
        PaymentSessionManager.sdk.j(context, params, initialized);
    }
    
    public void setListener(String signal, SessionListener listener) throws PaymentException {
        PaymentSessionManager.sdk.k(signal, listener);
    }
}
