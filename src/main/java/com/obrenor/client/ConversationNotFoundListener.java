/*
 * Callback that the event query error handling invokes when the server reports the conversation as
 * not found.
 */
package com.obrenor.client;

interface ConversationNotFoundListener {

    void onConversationNotFound();
}
