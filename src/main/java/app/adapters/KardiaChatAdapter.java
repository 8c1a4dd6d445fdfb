/*
 * Renders a chat list of message cards in a RecyclerView, choosing one of six view holders for
 * each card. getItemViewType maps each card's runtime class to a code, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder casts the card to the subtype that holder
 * expects and calls its bind. The listener set on the adapter is handed to the summary and
 * decorated holders when they are created, and those holders route button taps and summary
 * requests through it. Card bodies are Markdown rendered into a scrollable TextView whose touch
 * handler shares horizontal swipes with the parent.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.KardiaIntelligenceSummary;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.ViewUtils2;
import app.diary.holders.CardCarouselHolder;
import app.util2.ClickListener;
import logging.Logger2;
import io.noties.markwon.Markwon;

public class KardiaChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Card list shown by the adapter; it may be null, in which case getItemCount reports 0 and
     * onBindViewHolder binds nothing. setItems stores the caller's list as is.
     */
    private List<MessageCard> items;

    /**
     * Passed to SummaryHolder and DecoratedCardHolder only when they are created, so setListener
     * has to run before those holders are inflated; holders made earlier keep the value they were
     * given.
     */
    private CardCarouselHolder.CardActionListener listener;


    /**
     * Holder for banner cards (code 1): an image whose tap runs the card's button callback, plus a
     * close control.
     */
    static class BannerHolder extends RecyclerView.ViewHolder {

        BannerHolder(View itemView) {
            super(itemView);
        }

        /**
         * The close listener is set before the try block, so it is attached even when the image
         * step fails. Uri.parse throws on a null URL; that failure is logged, and the image click
         * listener is then not attached for this bind.
         */
        public void bind(MessageCard.ImageCard2 item) {
            itemView.findViewById(ResourceIds.banner_close).setOnClickListener(item.getCloseCallback());
            try {
                SimpleDraweeView gifImage = (SimpleDraweeView) itemView.findViewById(ResourceIds.card_image);
                                gifImage.setImageURI(Uri.parse(item.getImageUrl()));

                itemView.findViewById(ResourceIds.card_image).setOnClickListener(item.getButtonCallback());
            } catch (Exception error) {
                Logger2.error(error);
            }
        }
    }

    /**
     * Holder for intelligence cards (code 4). Binding happens in two stages: bind shows the header
     * and a segment label, then hands a deeplink to the callback; when onSummary receives a
     * summary, bindSummary swaps the label for the Markdown body and an optional action button.
     */
    public static class SummaryHolder extends RecyclerView.ViewHolder {
        public interface SummaryListener {
            void onSummaryLoaded(KardiaIntelligenceSummary summary);
        }

        private final CardView cardView;
        private ImageView dismissButton;
        private TextView titleView;
        private TextView bodyView;
        private TextView footerView;
        private Button actionButton;
        private final Group actionGroup;

        /**
         * The card most recently bound; the action button's click handler reads it at tap time for
         * the header, the response message and the button colors.
         */
        private MessageCard.IntelligenceCard listener;
        /**
         * Adapter-level listener used both to request the segment summary and to dispatch action
         * deeplinks.
         */
        private CardCarouselHolder.CardActionListener callback;


        /**
         * A null summary is ignored, leaving the card in its first stage with the segment label
         * showing.
         */
        private void onSummary(KardiaIntelligenceSummary summary) {
            if (summary != null) {
                bindSummary(summary.getSummary(), summary.getActionButtonText(), summary.getAction());
            }
        }


        /**
         * Determines if the right to left or left to right swipes on the card
         */
        private float upX;
        /**
         * x of the last ACTION_DOWN, kept between events so ACTION_UP can measure horizontal
         * travel.
         */
        private float downX;

        /**
         * A gesture counts as a swipe when down and up x differ by more than 150 pixels in either
         * direction: down at 40 and up at 260 gives 220, so the parent may intercept again and the
         * event is consumed; down at 40 and up at 150 gives 110, which is not a swipe. For every
         * other event, moves included, the parent is asked not to intercept so the body can scroll
         * its own text, and returning false lets the TextView handle the event normally.
         */
        private boolean onSwipeTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();

                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    if (Math.abs(upX - downX) > 150) {
                        Logger2.d("left2right swipe");
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }

                    break;
            }

            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        public SummaryHolder(@NonNull View itemView, CardCarouselHolder.CardActionListener callback) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(ResourceIds.card_view);
            dismissButton = (ImageView) itemView.findViewById(ResourceIds.card_dismiss);
            titleView = (TextView) itemView.findViewById(ResourceIds.card_title);
            bodyView = (TextView) itemView.findViewById(ResourceIds.card_body);
            actionButton = (Button) itemView.findViewById(ResourceIds.card_button);
            // The Group ties the segment label views together, so a single visibility call shows
            // or hides all of them.
            actionGroup = itemView.findViewById(ResourceIds.card_segment_group);
            footerView = (TextView) itemView.findViewById(ResourceIds.card_segment_label);
            this.callback = callback;

        }


        /**
         * Resets the parts that only the summary stage shows, so a recycled holder does not
         * display an earlier card's body or button before the new summary arrives.
         */
        private void hideViews() {
            bodyView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }

        /**
         * Each bind stores the item for later taps and sets the close control before resetting the
         * body and deciding whether to request a summary.
         */
        public void bind(MessageCard.IntelligenceCard item, int position) {

            listener = item;
            dismissButton.setOnClickListener(item.getCloseCallback());
            hideViews();
            ResponseMessage.KardiaIntelligenceCard card = item.getIntelligenceCard();
            // The extracted deeplink decides the flow: a null or empty result skips the summary
            // request, and the card shows only its header.
            String actionDeeplink = AppUtils.extractDeeplinkUrl(item.getActionDeeplink());
            if (actionDeeplink != null && !actionDeeplink.isEmpty()) {
                actionGroup.setVisibility(View.VISIBLE);
                footerView.setText(AppUtils.extractDeeplinkLabel(item.getActionDeeplink()));
                // Hands the deeplink and onSummary to the listener; a non-null summary delivered
                // to onSummary is rendered by bindSummary.
                callback.onSegmentAction(actionDeeplink, this::onSummary);
            }

            titleView.setText(item.getHeader());


            // Color.parseColor throws on an unrecognised string; that is logged, and the button
            // keeps its previous text color.
            if (card.getButtonTextColor() != null && !card.getButtonTextColor().isEmpty()) {
                try {
                    actionButton.setTextColor(Color.parseColor(card.getButtonTextColor()));
                } catch (Exception error) {
                    Logger2.error(error);
                }
            }

            // The default card color is used both when no background is given and when it fails to
            // parse, so a recycled card does not keep an earlier card's background.
            if (item.getBackgroundColor() != null && !item.getBackgroundColor().isEmpty()) {
                try {
                    cardView.setCardBackgroundColor(Color.parseColor(item.getBackgroundColor()));
                } catch (Exception e) {
                    cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
                    Logger2.error(e);
                }
            } else {
                cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
            }
        }


        /**
         * Moves the card to its summary stage: hides the segment label, shows the body and wires
         * the button. A null summary shows an empty body, and a null button text hides the button.
         */
        private void bindSummary(String summary, String actionButtonText, String action) {
            actionGroup.setVisibility(View.GONE);
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setMovementMethod(new ScrollingMovementMethod());
            if (summary != null) {
                Markwon.create(bodyView.getContext()).setMarkdown(bodyView, summary);
            } else {
                bodyView.setText("");
            }

            //Non invasive body touch
            bodyView.setOnTouchListener((View v, MotionEvent event) -> {
                return onSwipeTouch(v, event);
            });


            if (actionButtonText == null) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(actionButtonText);
                // On tap, the card's own button callback runs first if it has one, then the action
                // is forwarded. A URI whose host is summary has a title query parameter, set to
                // the card header, appended before forwarding; any other URI is passed unchanged.
                // A failure such as a null action is logged.
                actionButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        if (listener.getButtonCallback() != null)
                            listener.getButtonCallback().doClick(v);
                        try {
                            Uri uri = Uri.parse(action);
                            String deeplink = "summary".equals(uri.getHost()) ?
                                    uri.buildUpon().appendQueryParameter("title", listener.getHeader()).build().toString() : uri.toString();
                            callback.onMessageAction(listener.getResponseMessage(), deeplink);
                        } catch (Exception e) {
                            Logger2.error(e);
                        }
                    }
                });

                // Button colors come from the current card's intelligence data; the text color
                // changes only when a non-empty value parses.
                ViewUtils2.setButtonColor(actionButton, listener.getIntelligenceCard().getButtonBackgroundColor());

                if (listener.getIntelligenceCard().getButtonTextColor() != null && !listener.getIntelligenceCard().getButtonTextColor().isEmpty()) {
                    try {
                        actionButton.setTextColor(Color.parseColor(listener.getIntelligenceCard().getButtonTextColor()));
                    } catch (Exception e) {
                        Logger2.error(e);
                    }
                }
            }
        }


    }

    /**
     * Holder for the fallback image card (code 0), used for any card that typeOf does not match to
     * another subtype.
     */
    public static class ImageCardHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private ImageView dismissButton;
        private TextView titleView;
        private TextView bodyView;
        private SimpleDraweeView imageView;
        private Button actionButton;


        public ImageCardHolder(@NonNull View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(ResourceIds.card_view);
            dismissButton = (ImageView) itemView.findViewById(ResourceIds.card_dismiss);
            titleView = (TextView) itemView.findViewById(ResourceIds.card_title);
            bodyView = (TextView) itemView.findViewById(ResourceIds.card_body);
            imageView = (SimpleDraweeView) itemView.findViewById(ResourceIds.card_image);
            actionButton = (Button) itemView.findViewById(ResourceIds.card_button);
        }

        /**
         * Determines if the right to left or left to right swipes on the card
         */
        private float upX;
        private float downX;

        /**
         * Same 150-pixel swipe rule as SummaryHolder.onSwipeTouch.
         */
        private boolean onSwipeTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();

                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    if (Math.abs(upX - downX) > 150) {
                        Logger2.d("left2right swipe");
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }

                    break;
            }

            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        public void bind(MessageCard item, int position) {
            dismissButton.setOnClickListener(item.getCloseCallback());
            // An image id of 0 hides the image, so cards without a drawable take no space for it.
            if (item.getImageId() == 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(item.getImageId());
            }
            titleView.setText(item.getHeader());

            bodyView.setMovementMethod(new ScrollingMovementMethod());
            // A null description sets empty text rather than leaving a recycled holder's earlier
            // body in place.
            if (item.getDescription() != null) {
                Markwon.create(bodyView.getContext()).setMarkdown(bodyView, item.getDescription());
            } else {
                bodyView.setText("");
            }
            //Non invasive body touch
            bodyView.setOnTouchListener((View v, MotionEvent event) -> {
                return onSwipeTouch(v, event);
            });


            if (item.getButtonText() == null) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(item.getButtonText());
                actionButton.setOnClickListener(item.getButtonCallback());
            }


            if (item.getBackgroundColor() != null && !item.getBackgroundColor().isEmpty()) {
                try {
                    cardView.setCardBackgroundColor(Color.parseColor(item.getBackgroundColor()));
                } catch (Exception e) {
                    cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
                    Logger2.error(e);
                }
            } else {
                cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
            }

            // Once the card is marked shown, the button stays visible but is disabled and drawn at
            // half opacity; otherwise it is re-enabled at full opacity, which undoes that state
            // when a holder is recycled.
            if (item.isShown()) {
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);
            } else {
                actionButton.setEnabled(true);
                actionButton.setAlpha(1.0f);
            }
        }

    }

    /**
     * Holder for simple cards (code 3): header, Markdown body and background.
     */
    public static class TextCardHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private ImageView dismissButton;
        private TextView titleView;
        private TextView bodyView;
        private Button actionButton;

        public TextCardHolder(@NonNull View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(ResourceIds.card_view);
            dismissButton = (ImageView) itemView.findViewById(ResourceIds.card_dismiss);
            titleView = (TextView) itemView.findViewById(ResourceIds.card_title);
            bodyView = (TextView) itemView.findViewById(ResourceIds.card_body);
            actionButton = (Button) itemView.findViewById(ResourceIds.card_button);

        }

        /**
         * Determines if the right to left or left to right swipes on the card
         */
        private float upX;
        private float downX;

        private boolean onSwipeTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();

                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    if (Math.abs(upX - downX) > 150) {
                        Logger2.d("left2right swipe");
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }

                    break;
            }

            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        public void bind(MessageCard item, int position) {

            dismissButton.setOnClickListener(item.getCloseCallback());
            titleView.setText(item.getHeader());
            bodyView.setMovementMethod(new ScrollingMovementMethod());
            if (item.getDescription() != null) {
                Markwon.create(bodyView.getContext()).setMarkdown(bodyView, item.getDescription());
            } else {
                bodyView.setText("");
            }
            //Non invasive body touch
            bodyView.setOnTouchListener((View v, MotionEvent event) -> {
                return onSwipeTouch(v, event);
            });


            // Same background rule as the other holders: the default color when the value is
            // missing or does not parse.
            if (item.getBackgroundColor() != null && !item.getBackgroundColor().isEmpty()) {
                try {
                    cardView.setCardBackgroundColor(Color.parseColor(item.getBackgroundColor()));
                } catch (Exception e) {
                    cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
                    Logger2.error(e);
                }
            } else {
                cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
            }
        }

    }

    /**
     * Holder for article cards (code 2), which take button colors and a dismissible flag from the
     * card's article data.
     */
    public static class ActionCardHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private ImageView dismissButton;
        private TextView titleView;
        private TextView bodyView;
        private Button actionButton;

        public ActionCardHolder(@NonNull View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(ResourceIds.card_view);
            dismissButton = (ImageView) itemView.findViewById(ResourceIds.card_dismiss);
            titleView = (TextView) itemView.findViewById(ResourceIds.card_title);
            bodyView = (TextView) itemView.findViewById(ResourceIds.card_body);
            actionButton = (Button) itemView.findViewById(ResourceIds.card_button);

        }

        /**
         * Determines if the right to left or left to right swipes on the card
         */
        private float upX;
        private float downX;

        private boolean onSwipeTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();

                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    if (Math.abs(upX - downX) > 150) {
                        Logger2.d("left2right swipe");
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }

                    break;
            }

            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        public void bind(MessageCard.ArticleCard item, int position) {

            dismissButton.setOnClickListener(item.getCloseCallback());
            titleView.setText(item.getHeader());
            bodyView.setMovementMethod(new ScrollingMovementMethod());
            if (item.getDescription() != null) {
                Markwon.create(bodyView.getContext()).setMarkdown(bodyView, item.getDescription());
            } else {
                bodyView.setText("");
            }
            //Non invasive body touch
            bodyView.setOnTouchListener((View v, MotionEvent event) -> {
                return onSwipeTouch(v, event);
            });


            if (item.getButtonText() == null) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(item.getButtonText());
                actionButton.setOnClickListener(item.getButtonCallback());
            }

            ViewUtils2.setButtonColor(actionButton, item.getArticle().getButtonBackgroundColor());

            if (item.getArticle().getButtonTextColor() != null && !item.getArticle().getButtonTextColor().isEmpty()) {
                try {
                    actionButton.setTextColor(Color.parseColor(item.getArticle().getButtonTextColor()));
                } catch (Exception e) {
                    Logger2.error(e);
                }
            }


            // A null dismissible flag counts as dismissible; only an explicit false hides the
            // close control.
            if (item.getArticle().getDismissible() != null) {
                if (item.getArticle().getDismissible()) {
                    dismissButton.setVisibility(View.VISIBLE);
                    dismissButton.setOnClickListener(item.getCloseCallback());
                } else {
                    dismissButton.setVisibility(View.GONE);
                }
            } else {
                dismissButton.setVisibility(View.VISIBLE);
                dismissButton.setOnClickListener(item.getCloseCallback());
            }


            if (item.getBackgroundColor() != null && !item.getBackgroundColor().isEmpty()) {
                try {
                    cardView.setCardBackgroundColor(Color.parseColor(item.getBackgroundColor()));
                } catch (Exception e) {
                    cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
                    Logger2.error(e);
                }
            } else {
                cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
            }
        }

    }

    /**
     * Holder for decorated cards (code 5), whose content, styling and action link all come from
     * the nested decorated-card data rather than from the message card.
     */
    public static class DecoratedCardHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private ImageView dismissButton;
        private TextView titleView;
        private TextView bodyView;
        private Button actionButton;
        private SimpleDraweeView imageView;
        private CardCarouselHolder.CardActionListener callback;

        public DecoratedCardHolder(@NonNull View itemView, CardCarouselHolder.CardActionListener callback) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(ResourceIds.card_view);
            dismissButton = (ImageView) itemView.findViewById(ResourceIds.card_dismiss);
            titleView = (TextView) itemView.findViewById(ResourceIds.card_title);
            bodyView = (TextView) itemView.findViewById(ResourceIds.card_body);
            actionButton = (Button) itemView.findViewById(ResourceIds.card_button);
            imageView = itemView.findViewById(ResourceIds.card_decorated_image);
            this.callback = callback;
        }

        /**
         * Determines if the right to left or left to right swipes on the card
         */
        private float upX;
        private float downX;

        private boolean onSwipeTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();

                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    if (Math.abs(upX - downX) > 150) {
                        Logger2.d("left2right swipe");
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }

                    break;
            }

            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        public void bind(MessageCard.DecoratedCard item, int position) {
            ResponseMessage.DecoratedCard decoratedCard = item.getDecoratedCard();

            // Returns before touching any view when the nested data is missing, so nothing is
            // rebound for that card.
            if (decoratedCard == null) {
                return;
            }


            // As with article cards, a null flag shows the close control and only an explicit
            // false hides it.
            if (decoratedCard.getDismissible() != null) {
                if (decoratedCard.getDismissible()) {
                    dismissButton.setVisibility(View.VISIBLE);
                    dismissButton.setOnClickListener(item.getCloseCallback());
                } else {
                    dismissButton.setVisibility(View.GONE);
                }
            } else {
                dismissButton.setVisibility(View.VISIBLE);
                dismissButton.setOnClickListener(item.getCloseCallback());
            }

            // A null or unparseable image URL is logged, and the rest of the card still binds.
            try {
                imageView.setImageURI(Uri.parse(decoratedCard.getImageUrl()));
            } catch (Exception e) {
                Logger2.error(e);
            }
            titleView.setText(decoratedCard.getTitle());

            /**
             * Title Font Size
             */
            if (decoratedCard.getFontSize() != null && decoratedCard.getFontSize() > 0) {
                // Only positive sizes are applied; the one-argument setTextSize reads the value as
                // scaled pixels, so 18 gives 18sp.
                titleView.setTextSize(decoratedCard.getFontSize());
            }
            /**
             * Title and Body Text Alignment
             */
            if (decoratedCard.getTextCenterAligned() != null && decoratedCard.getTextCenterAligned()) {
                titleView.setGravity(Gravity.CENTER);
                bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            /**
             * Body
             */
            bodyView.setMovementMethod(new ScrollingMovementMethod());
            if (decoratedCard.getBody() != null) {
                Markwon.create(bodyView.getContext()).setMarkdown(bodyView, decoratedCard.getBody());
            } else {
                bodyView.setText("");
            }
            //Non invasive body touch
            bodyView.setOnTouchListener((View v, MotionEvent event) -> {
                return onSwipeTouch(v, event);
            });


            if (decoratedCard.getButtonText() == null) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(decoratedCard.getButtonText());
                actionButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        // The tap forwards no response message, only the card's action link, to
                        // the adapter listener.
                        callback.onMessageAction(null, decoratedCard.getButtonActionLink());
                    }
                });
            }

            ViewUtils2.setButtonColor(actionButton, decoratedCard.getButtonBackgroundColor());

            if (decoratedCard.getButtonTextColor() != null && !decoratedCard.getButtonTextColor().isEmpty()) {
                try {
                    actionButton.setTextColor(Color.parseColor(decoratedCard.getButtonTextColor()));
                } catch (Exception e) {
                    Logger2.error(e);
                }
            }


            if (decoratedCard.getBackgroundColor() != null && !decoratedCard.getBackgroundColor().isEmpty()) {
                try {
                    cardView.setCardBackgroundColor(Color.parseColor(decoratedCard.getBackgroundColor()));
                } catch (Exception e) {
                    cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
                    Logger2.error(e);
                }
            } else {
                cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), StringIds.card_default_background));
            }
        }

    }


    /**
     * Codes 1 to 5 get their own layout and holder; any other code, which typeOf produces only as
     * 0, falls through to the image card. Layouts are inflated with attachToRoot false because
     * RecyclerView attaches item views itself.
     */
    @SuppressLint("SuspiciousIndentation")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the subtype code from typeOf (see getItemViewType).
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.chat_banner_card, parent, false);
            return new KardiaChatAdapter.BannerHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.chat_article_card, parent, false);
            return new KardiaChatAdapter.ActionCardHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.chat_simple_card, parent, false);
            return new KardiaChatAdapter.TextCardHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.chat_intelligence_card, parent, false);
            return new KardiaChatAdapter.SummaryHolder(view, listener);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.chat_decorated_card, parent, false);
            return new KardiaChatAdapter.DecoratedCardHolder(view, listener);
        }


            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.chat_image_card, parent, false);
            return new KardiaChatAdapter.ImageCardHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null list or a position past its end binds nothing and leaves the holder as it was.
        if (items != null && position < items.size()) {

        } else {
            return;
        }

        MessageCard item = items.get(position);

        // Each cast assumes the holder was created for the view type of the card now at this
        // position.
        if (holder instanceof KardiaChatAdapter.BannerHolder)
            ((KardiaChatAdapter.BannerHolder) holder).bind((MessageCard.ImageCard2) item);
        else if (holder instanceof KardiaChatAdapter.ActionCardHolder)
            ((KardiaChatAdapter.ActionCardHolder) holder).bind((MessageCard.ArticleCard) item, position);
        else if (holder instanceof KardiaChatAdapter.TextCardHolder)
            ((KardiaChatAdapter.TextCardHolder) holder).bind(item, position);
        else if (holder instanceof KardiaChatAdapter.SummaryHolder)
            ((KardiaChatAdapter.SummaryHolder) holder).bind((MessageCard.IntelligenceCard) item, position);
        else if (holder instanceof KardiaChatAdapter.DecoratedCardHolder)
            ((KardiaChatAdapter.DecoratedCardHolder) holder).bind((MessageCard.DecoratedCard) item, position);
        else
            ((KardiaChatAdapter.ImageCardHolder) holder).bind(item, position);
    }


    /**
     * Reads the list directly, so callers have to pass a position below getItemCount.
     */
    public MessageCard getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Stores the list reference only; nothing here notifies the RecyclerView, so the caller has to
     * trigger a refresh after setting or changing it.
     */
    public void setItems(List<MessageCard> data) {
        this.items = data;
    }

    public void setListener(CardCarouselHolder.CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    /**
     * Returns the subtype code of the card at this position, so a holder is only reused for a card
     * of the same subtype.
     */
    @Override
    public int getItemViewType(int position) {
        return typeOf(items.get(position));
    }

    /**
     * Subtype code of a card. The first matching instanceof wins, and 0 is the image card fallback.
     */
    private static int typeOf(MessageCard message) {
        if (message instanceof MessageCard.ImageCard2) return 1;
        if (message instanceof MessageCard.ArticleCard) return 2;
        if (message instanceof MessageCard.SimpleCard) return 3;
        if (message instanceof MessageCard.IntelligenceCard) return 4;
        if (message instanceof MessageCard.DecoratedCard) return 5;
        return 0;
    }

}
