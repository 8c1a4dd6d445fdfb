/*
 * Requests one page of events for a conversation, with optional index bounds, page size, order
 * filter, event type and sort order. Unset options are forwarded as null, except page size, which
 * falls back to a default. The page arrives in the callback as a PageResponse of Event.
 */
package app.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.http.ConversationApi;
import com.obrenor.client.NexmoPageOrder;
import com.obrenor.clientcore.model.PageResponse;
import com.obrenor.clientcore.model.events.Event;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class GetEventsRequest extends HttpRequest<PageResponse<Event>> {

  private final static String TAG = "g8.c";

  // Properties
  private final String conversationId;
  /**
   * Nullable bounds; a null value is forwarded unchanged to getEvents.
   */
  private final Integer startIndex;
  private final Integer endIndex;
  private final Integer pageSize;
  private final NexmoPageOrder filter;
  private final String eventType;
  private final String sortOrder;


  /**
   * Stores the options without validation; only conversationId and callback are marked non-null.
   */
  public GetEventsRequest(@NonNull String conversationId, @Nullable Integer startIndex, @Nullable Integer endIndex,
                          @Nullable Integer pageSize, @Nullable NexmoPageOrder filter, @Nullable String eventType,
                          @Nullable String sortOrder, @NonNull final ApiCallback<PageResponse<Event>> callback) {
    super(callback);
    this.conversationId = conversationId;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.pageSize = pageSize;
    this.filter = filter;
    this.eventType = eventType;
    this.sortOrder = sortOrder;
  }

  @Override
  public String send(@NonNull final Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, TAG + ":send() retrofit: " + retrofit);

    // Fling request
    ConversationApi conversationApi = retrofit.create(ConversationApi.class);
    // A null pageSize becomes 10, so a request built with no size asks for ten events. A null
    // filter sends null; otherwise the filter's getValue() result is sent.
    Call<PageResponse<Event>> call = conversationApi.getEvents(requestContext.getAuthHeader(), requestContext.getClientId(), requestContext.getSessionId(),
            conversationId, startIndex, endIndex, (pageSize != null) ? pageSize : 10, (filter != null) ? filter.getValue() : null,
            eventType, sortOrder);

    call.enqueue(createCallback());

    return getRequestId();
  }
}
