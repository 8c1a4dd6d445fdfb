/*
 * Stamps each outgoing OkHttp request with the session store's auth token and with language and
 * user-agent values from the AppointmentManager session. On a 401 it blocks the calling thread
 * under this object's monitor until the store reports a token through the listener registered in
 * waitForNewToken, or until the timeout passes. If a non-blank token arrived, it resends once with
 * that token. Concurrent 401s are serialized by the monitor.
 */
package app.appointment.api;

import app.attrs.SessionInfo;

import com.evdabex.telekardia.AppointmentManager;

import okhttp3.Interceptor;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class AuthTokenInterceptor implements Interceptor
{
    private final SessionInfo authStore;
    /**
     * Written by setRetryToken and read after waitForNewToken returns; both happen while holding
     * this monitor.
     */
    private String retryToken;
    /**
     * Set only by setRetryToken. The wait loop exits on this flag rather than on a wakeup alone,
     * which also covers spurious wakeups.
     */
    private boolean tokenReported;

    public AuthTokenInterceptor(SessionInfo authStore)
    {
        this.authStore = authStore;
    }

    /**
     * Listener handed to authStore, possibly called on another thread. Any report, even one with
     * success false, ends the wait. A null or blank newToken makes intercept return the 401
     * response unchanged.
     */
    private void setRetryToken(boolean success, String newToken)
    {
        synchronized (this)
        {
            timber.log.Timber.tag("INTERCEPTOR")
                    .e("Retry token success %s", success);
            retryToken = newToken;
            tokenReported = true;
            notifyAll();
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request chainRequest = chain.request();

        Request.Builder requestModifier = chainRequest.newBuilder();
        // header replaces any existing Authorization value, while the addHeader calls below
        // append. A request already carrying Accept-Language or User-Agent would therefore send
        // two values.
        requestModifier.header("Authorization", authStore.getAuthToken());
        requestModifier.addHeader("Accept-Language", AppointmentManager.getInstance().getSession().getLocale());

        String userAgent = AppointmentManager.getInstance().getSession().getUserAgent();
        requestModifier.addHeader("User-Agent", userAgent);

        Request modifiedRequest = requestModifier.build();

        Response response = chain.proceed(modifiedRequest);

        if(response.code() == 401)
        {
            synchronized (this)
            {
                timber.log.Timber.tag("INTERCEPTOR")
                        .d("Retrying new request");
                try
                {
                    // wait() releases this monitor, so setRetryToken can enter meanwhile. If
                    // interrupted, the interrupt flag is restored and the original response returned.
                    waitForNewToken();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return response;
                }

                if(retryToken != null && !retryToken.trim().isEmpty())
                {
                    timber.log.Timber.tag("INTERCEPTOR")
                            .e("Retry request with new token");

                    // Closed first because OkHttp needs the earlier response released before the
                    // chain proceeds again.
                    response.close();
                    // Rebuilt from the original request, so all three headers are added again
                    // here. The retried response is returned without another 401 check.
                    return chain.proceed(chain.request().newBuilder()
                            .addHeader("Authorization", retryToken)
                            .addHeader("Accept-Language", AppointmentManager.getInstance().getSession().getLocale())
                            .addHeader("User-Agent", userAgent)
                            .build());
                }
            }
        }
        timber.log.Timber.tag("INTERCEPTOR")
                .d("Response intercepted %s", response.toString());
        return response;

    }

    public synchronized void waitForNewToken() throws InterruptedException
    {
        // Blocks until the session store reports a refreshed token, which it may do before
        // setUpdateListener returns; a token from an earlier refresh is not used again.
        retryToken = null;
        tokenReported = false;
        authStore.setUpdateListener(this::setRetryToken);
        // At most Timeouts.timeoutSeconds; with no report by then, retryToken stays null.
        long deadline = System.currentTimeMillis() + Timeouts.timeoutSeconds * 1000L;
        long left;
        while (!tokenReported && (left = deadline - System.currentTimeMillis()) > 0)
        {
            wait(left);
        }
    }
}
