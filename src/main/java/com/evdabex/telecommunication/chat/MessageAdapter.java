/*
 * Turns a shared list of conversation events into RecyclerView rows of four kinds. getItemViewType
 * sorts each position into one of four cases: a text event sent by this user's member, a text
 * event from anyone else, a member event, or anything else. onCreateViewHolder inflates one layout
 * per kind, and onBindViewHolder casts the event at the same position and fills that holder. The
 * list is held by reference, so the owner must notify the adapter after changing it.
 */
package com.evdabex.telecommunication.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.telecom.TelecomUtils;

import com.evdabex.telecommunication.LayoutIds;
import com.evdabex.telecommunication.SessionRegistry;
import com.evdabex.telecommunication.ViewIds;
import com.obrenor.client.NexmoEvent;
import com.obrenor.client.NexmoMemberEvent;
import com.obrenor.client.NexmoTextEvent;

import java.util.ArrayList;
import java.util.Date;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the status text for member-event rows: getSelfLabel when the event's member is this
     * user, getOtherLabel otherwise.
     */
    interface LabelProvider {
        String getSelfLabel();
        String getOtherLabel();
    }

    private Context context;

    /**
     * These view type codes are returned by getItemViewType and matched in both onCreateViewHolder
     * and onBindViewHolder, so they only need to be distinct; 0 marks events that have no row
     * layout.
     */
    private int viewTypeSent = 1;
    private int viewTypeReceived = 2;
    private int viewTypeMember = 3;
    private int viewTypeUnknown = 0;
    private LabelProvider labels;

    /**
     * The list is stored as passed, not copied, so additions made by the owner show up in
     * getItemCount and in bindings once the adapter is notified.
     */
    private ArrayList<NexmoEvent> events;

    public MessageAdapter(Context context, ArrayList<NexmoEvent> events, LabelProvider labels) {
        this.context = context;
        this.events = events;
        this.labels = labels;
    }

    class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView timeView;

        public SentMessageHolder(View view) {
            super(view);
            timeView = view.findViewById(ViewIds.idCloseButton);
            textView = view.findViewById(ViewIds.idFooterText);
        }
    }

    class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView timeView;

        public ReceivedMessageHolder(View view) {
            super(view);
            timeView = view.findViewById(ViewIds.idHeaderText);
            textView = view.findViewById(ViewIds.idFlipCameraButton);
        }
    }

    class MemberEventHolder extends RecyclerView.ViewHolder {
        TextView statusView;
        TextView timeView;

        public MemberEventHolder(View view) {
            super(view);
            statusView = view.findViewById(ViewIds.idOverlay);
            timeView = view.findViewById(ViewIds.idControlBar);
        }
    }

    class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == viewTypeSent) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the layout's params are resolved against it.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.layout_video_view, parent, false);
            holder = new SentMessageHolder(view);
        }
        else if (viewType == viewTypeReceived) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.layout_controls, parent, false);
            holder = new ReceivedMessageHolder(view);
        }
        else if (viewType == viewTypeMember) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.layout_preview, parent, false);
            holder = new MemberEventHolder(view);
        }
        else {
            // Unsupported event types get a bare View with no children, so they take a position
            // but show nothing and are skipped when binding.
            holder = new PlaceholderHolder(new View(context));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == viewTypeSent) {
            // The cast holds only while the event at this position is still the one
            // getItemViewType classified.
            NexmoTextEvent event = (NexmoTextEvent)events.get(position);
            SentMessageHolder messageHolder = (SentMessageHolder)holder;
            messageHolder.textView.setText(event.getText());
            Date time = event.getDate();
            messageHolder.timeView.setText(TelecomUtils.formatTime(context, time));
        }
        else if (holder.getItemViewType() == viewTypeReceived) {
            NexmoTextEvent event = (NexmoTextEvent)events.get(position);
            ReceivedMessageHolder messageHolder = (ReceivedMessageHolder)holder;
            messageHolder.textView.setText(event.getText());
            Date time = event.getDate();
            messageHolder.timeView.setText(TelecomUtils.formatTime(context, time));
        }
        else if (holder.getItemViewType() == viewTypeMember) {
            NexmoMemberEvent event = (NexmoMemberEvent)events.get(position);
            MemberEventHolder messageHolder = (MemberEventHolder)holder;
            // the member event concerns this user
            if (event.getMember().getMemberId().equals(event.getConversation().getMyMember().getMemberId())) {
                messageHolder.statusView.setText(labels.getSelfLabel());
            }
            else {
                // This runs each time a row for another member's event is bound, so binding the
                // same row again after scrolling or a notify calls it again.
                SessionRegistry.getListener().notifyRemoteMemberEvent();
                messageHolder.statusView.setText(labels.getOtherLabel());
            }
            Date time = event.getDate();
            // Only member rows are lowercased: a formatted time of 10:30 PM shows as 10:30 pm
            // here, while message rows keep it unchanged.
            messageHolder.timeView.setText(TelecomUtils.formatTime(context, time).toLowerCase());
        }
    }

    @Override
    public int getItemCount() {
        // Counts every event, including ones shown as empty placeholder rows.
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Text events are split by comparing the sender's member id with this user's member id in
        // the same conversation; any type other than text or member events falls through to
        // viewTypeUnknown.
        NexmoEvent event = events.get(position);
        if (event instanceof NexmoTextEvent) {
            // equals is called on the sender id, so a text event without a sender throws here.
            if (event.getFromMember().getMemberId().equals(event.getConversation().getMyMember().getMemberId()) ) {
                return viewTypeSent;
            }
            return viewTypeReceived;
        }
        else if (event instanceof NexmoMemberEvent) {
            return viewTypeMember;
        }
        return viewTypeUnknown;
    }



}
