/*
 * Wraps an ApiCallback. Successes go only to the wrapped callback; errors go first to the wrapped
 * callback and then to an ApiErrorHandler.
 */
package conversation2;

import conversation.ApiCallback;

public class ForwardingCallback<T> extends ApiCallback<T> {

	private final ApiCallback<T> delegate;
	private final ApiErrorHandler scaleDevice;

	public ForwardingCallback(ApiCallback<T> delegate, ApiErrorHandler scaleDevice) {
		this.delegate = delegate;
		this.scaleDevice = scaleDevice;
	}

	@Override
	public void onError(ConversationApiError error) {
		this.delegate.onError(error);
		// Runs after the delegate, so the handler sees the error only once the delegate's onError
		// has returned.
		scaleDevice.handleError(error);
	}

	@Override
	public void onSuccess(T o) {
		this.delegate.onSuccess(o);
	}
}
