/*
 * Describes a failed conversation API call as a Throwable with four string fields: type, message,
 * tid and conversationId. Callers build it only through static factories. Three factories take the
 * type from a localized string resource, one uses fixed literals, and two accept caller-supplied
 * values. Each construction writes every field to DebugLogger.
 */
package conversation2;

import app.errors.ErrorStrings;
import logging.DebugLogger;

import android.content.Context;

public class ConversationApiError extends Throwable {

	private static final String TAG = "a";

	private final String conversationId;
	private final String message;
	private final String tid;
	private final String type;

	/**
	 * Null fields show up as "null" in the log line, because of string concatenation.
	 */
	private ConversationApiError(
			String type, String message, String tid, String conversationId) {
		DebugLogger.log(TAG,
				"CoreConversationApiError ctr with type: " + type + " message: " + message + " tid: " + tid
						+ " conversationId: " + conversationId);
		this.type = type;
		// Throwable's own message is never set; the getMessage override is the only way this value
		// is exposed.
		this.message = message;
		this.tid = tid;
		this.conversationId = conversationId;
	}

	public static ConversationApiError fromAuthResource(
			Context appContext, String message) {
		return new ConversationApiError(
				appContext.getString(ErrorStrings.authError), message, null, null);
	}

	/**
	 * Uses fixed English literals instead of a resource, so it needs no Context.
	 */
	public static ConversationApiError emptyResult() {
		return new ConversationApiError("emptyResultError", "empty Result Error", null, null);
	}

	public static ConversationApiError create(
			String type, String message, String tid, String conversationId) {
		return new ConversationApiError(type, message, tid, conversationId);
	}

	public static ConversationApiError create(String type, String message) {
		return new ConversationApiError(type, message, null, null);
	}

	public static ConversationApiError fromNetworkResource(
			Context context, String message) {
		return new ConversationApiError(
				context.getString(ErrorStrings.networkError), message, null, null);
	}

	public static ConversationApiError fromServerResource(
			Context context, String message){
		return new ConversationApiError(
				context.getString(ErrorStrings.serverError), message, null, null);
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getTid() {
		return tid;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns the stored field instead of Throwable's detail message, which stays unset.
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
