/*
 * Builds and shows a horizontally paged carousel of message cards inside one row of a diary list.
 * Cards come from two sources: campaign messages in the response given to setResponse, filtered by
 * module and read status in buildMessageCards, and local prompt cards that refreshCards builds
 * from user profile and preference flags. Either loadHomeCards or refreshCards assembles a list
 * and passes it to updateCards, which swaps in a fresh adapter. Card click handlers and the scroll
 * listener read the callback, action listener and response fields when they fire, so the host has
 * to set them before cards can be tapped or scrolled. Impressions, clicks and dismissals go to the
 * action listener, and seen or dismissed state is stored through AppPreferencesActivity flags.
 */
package app.diary.holders;

import kotlin.Pair;

import app.adapters.DiaryAdapter;
import app.adapters.KardiaChatAdapter;
import app.adapters.MessageCard;
import app.adapters.PageIndicatorDecoration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;

import app.ecg.manager.TelekardiaManager;
import app.util2.ClickListener;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.DialogStyles;
import com.evdabex.aliveecg.DimenResources;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import app.attrs.ViewIds;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.SendReportActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.WhatsNewClinicianReviewActivity;
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel;
import com.evdabex.data.models.PlanStatus;

import com.evdabex.telecommunication.ColorIds;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CardCarouselHolder extends RecyclerView.ViewHolder {
    /**
     * Host hooks for campaign read and displayed events and for start, chips and tour requests;
     * only notifyCallback checks it for null before use.
     */
    private DiaryAdapter.Listener callback;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every updateCards call; the scroll listener reads this field
     * each time, so it always sees the current adapter.
     */
    private KardiaChatAdapter adapter;
    /**
     * Set by loadHomeCards and cleared by refreshCards. Card dismiss handlers read it to rebuild
     * through the same method that last filled the carousel.
     */
    private boolean loaded = false;
    /**
     * Passed to each new adapter in updateCards and used for campaign event logging; the scroll
     * listener and tracking helpers call it without a null check.
     */
    public CardActionListener actionListener;
    /**
     * Page dot decoration, kept so that it is added at most once and can be removed when the list
     * drops to one card or none.
     */
    private PageIndicatorDecoration itemDecoration;
    /**
     * When non-null, loadHomeCards shows only the campaign cards whose module equals this value.
     */
    private String module;

    /**
     * Source of campaign messages; null yields no campaign cards. Dismiss handlers set read status
     * on its messages, so later rebuilds from the same response leave the dismissed ones out.
     */
    private AskMessageSendAndReceiveResponse response;

    /**
     * Implemented by the host; this holder calls logCampaignEvent and onNotificationDismissed
     * itself and also hands the listener to each adapter it creates.
     */
    public interface CardActionListener {
        void onMessageAction(ResponseMessage message, String action);
        void onSegmentAction(String segmentation, KardiaChatAdapter.SummaryHolder.SummaryListener listener);
        void onNotificationDismissed(String notificationId);
        void logCampaignEvent(String property, String notificationId, String campaignId,
                            String campaignName, String module,
                            String notificationType, String segmentationId);
    }

    public CardCarouselHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(ViewIds.recyclerView);
        adapter = new KardiaChatAdapter();
        adapter.setListener(this.actionListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the carousel does not take part in nested scrolling
        // with an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        // The snap helper makes each fling settle on a single card, which gives pager-style paging
        // on top of the horizontal layout.
        androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger2.d("onScrollStateChanged - %d", newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(lm != null) {
                    int firstVisible = lm.findFirstVisibleItemPosition();
                    int lastVisible = lm.findLastVisibleItemPosition();
                    Logger2.d("F - %d, L - %d", firstVisible, lastVisible);
                    // Checks each visible card from first to last. The loop stops at the first
                    // card without a response message; both load methods place campaign cards
                    // before local cards, so that stop marks where the campaign cards end.
                    for(int i = firstVisible; i <= lastVisible; i++) {
                        MessageCard card = adapter.getItemAt(i);
                        if(card.getResponseMessage() == null) {
                            break;
                        }

                        // Log an impression only the first time a campaign card becomes visible
                        if(!AppPreferencesActivity.isSettingEnabled(card.getResponseMessage().getNotificationId())) {
                            // The flag is set before logging so later scroll callbacks for the
                            // same notification id skip the event; trackCampaignDismiss sets the
                            // same flag.
                            AppPreferencesActivity.markFlagShown(card.getResponseMessage().getNotificationId());
                            actionListener.logCampaignEvent("EmberCardsCampaignImpression", card.getResponseMessage().getNotificationId(), card.getResponseMessage().getCampaignId(), card.getResponseMessage().getCampaignName(),
                                    card.getResponseMessage().getModule(), card.getResponseMessage().getContentType(), card.getResponseMessage().getSegmentationId());
                        }

                    }
                }
            }
        });
    }

    public void setResponse(AskMessageSendAndReceiveResponse response) {
        this.response = response;
    }

    public void setActionListener(CardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setCallback(DiaryAdapter.Listener callback) {
        this.callback = callback;
    }

    public void loadHomeCards() {
        loaded = true;
        List<MessageCard> cards = new ArrayList<>();
        if(module != null) {
            cards.addAll(this.buildMessageCards(response, module));
        } else {
            // Basic users get priority cards followed by regular Home cards. Other users get only
            // priority cards here, while refreshCards adds Home cards for non-basic users who have
            // campaigns enabled.
            if (UserProfile.load().isBasic()) {
                cards.addAll(this.buildMessageCards(response, "HomePriority"));
                cards.addAll(this.buildMessageCards(response, "Home"));
            } else {
                cards.addAll(this.buildMessageCards(response, "HomePriority"));
            }
        }
        updateCards(cards);
    }

    /**
     * Card order is fixed: Home campaign cards, send-report prompt, welnonia welcome, plan swap
     * offer, help nudge, clinician review. This method clears loaded.
     */
    public void refreshCards(Context context) {
        loaded = false;
        UserProfile userProfile = UserProfile.load();
        List<MessageCard> cards = new ArrayList<>();
        // Campaign Home cards go only to non-basic users with the campaign flag set; basic users
        // get them through loadHomeCards instead.
        if(userProfile.emberCampaignEnabled && !userProfile.isBasic()) {
            cards.addAll(this.buildMessageCards(response, "Home"));
        }

        if(new PromptScheduler().shouldShowPrompt()) {
            cards.add(buildSendReportCard(context));
        }

        if(shouldShowWelnoniaCard()) {
            cards.add(buildWelcomeCard(context));
        }

        // The help nudge is shown to users outside KardiaCarePlus or without upsells, unless it
        // was already dismissed.
        boolean showNudge = (!userProfile.isKardiaCarePlus() || userProfile.hasNoUpsells());

        showNudge = showNudge && !AppPreferencesActivity.isNeedHelpFindCardDismissed();

        PlanStatus planStatus = userProfile.getPlanStatus();
        // The swap offer needs a plan status that offers it, not already shown, with a current
        // product id and an upgrade target id that contains the annual payment id.
        if(planStatus != null && planStatus.isSkuSwapCardAvailable() &&
                !AppPreferencesActivity.isSkuSwapCardShown() &&
                planStatus.getCurrentProductID() != null && !TextUtils.isEmpty(planStatus.getUpgradableToPlanID())
                && planStatus.getUpgradableToPlanID().contains(CarePurchase.PaymentType.PAYMENT_ANNUAL.getId())) {
            cards.add(buildSkuSwapCard(context));
        }

        if (showNudge) {
            int nudgeTitleResID = StringResources.nudgeTitle;
            // The title check includes the Niterra plan but the body check below does not, so a
            // Niterra user on none of the other tiers gets the basic title with the default body.
            if(userProfile.isKardiaCarePlusHigherTier() || userProfile.isBasic() || userProfile.isKardiaCare() || userProfile.isPremiumTier() || userProfile.isNiterraPlan()) {
                nudgeTitleResID = StringResources.nudgeTitleBasic;
            }

            String title = context.getString(nudgeTitleResID);

            int nudgeResID = StringResources.nudgeBody;
            if(userProfile.isKardiaCarePlusHigherTier() || userProfile.isBasic() || userProfile.isKardiaCare() || userProfile.isPremiumTier()) {
                nudgeResID = StringResources.nudgeBodyBasic;
            }

            String body = context.getString(nudgeResID);
            int drawableId = DrawableIds.helpCardIcon;

            String buttonText = context.getString(StringResources.nudgeButton);
            // Dismissing stores the flag and records analytics only; no rebuild is triggered from
            // here.
            ClickListener dismissCallback = new ClickListener() {
                @Override
                public void doClick(View view) {
                    recordHelpCardDismissed();
                }
            };

            ClickListener cb = new ClickListener() {
                @Override
                public void doClick(View view) {
                    notifyCallback();
                }
            };

            MessageCard nudgeCard = new MessageCard(title, body, drawableId, buttonText, dismissCallback,
                    cb, null);
            cards.add(nudgeCard);
        }

        // The clinician review card needs both the unseen flag and the profile's promotion flag.
        if(!AppPreferencesActivity.isSeenClinicianReviewCard(context)) {
            if(userProfile.clinicianReviewPromotion) {
                String lastName = userProfile.lastName;
                String title = context.getString(StringResources.clinicianReviewTitle);
                // The stored last name fills the format argument of the body string.
                String body = context.getString(StringResources.clinicianReviewBody, lastName);
                int drawableId = DrawableIds.clinicianReviewCardIcon;
                String buttonText = context.getString(StringResources.clinicianReviewButton);
                ClickListener onDismiss = new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        // Both dismiss and button mark the card as seen; only dismiss rebuilds the
                        // carousel, and the button opens the review screen instead.
                        AppPreferencesActivity.setSeenClinicianReviewCard(AliveECGApp.getAppContext(), true);
                        refreshCards(context);
                    }
                };
                ClickListener onButtonClick = new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        AppPreferencesActivity.setSeenClinicianReviewCard(AliveECGApp.getAppContext(), true);
                        Intent intent = new Intent(view.getContext(), WhatsNewClinicianReviewActivity.class);
                        view.getContext().startActivity(intent);
                    }
                };
                MessageCard cliniciareReviewCard = new MessageCard(title, body, drawableId,
                        buttonText, onDismiss, onButtonClick, null);
                cards.add(cliniciareReviewCard);
            }
        }

        this.updateCards(cards);
    }

    /**
     * Returns cards for unread messages of the given module, or an empty list when response is
     * null. One message can yield up to five cards, one for each non-null part (article, tip,
     * image, intelligence, decorated), each tagged with its message so impressions can be logged.
     * Every dismiss handler follows the same order: notify callback, mark read, rebuild, log
     * dismiss.
     */
    private List<MessageCard> buildMessageCards(AskMessageSendAndReceiveResponse response, String module) {
        List<MessageCard> cards = new ArrayList<>();
        if(response != null) {
            List<MessageCard> allCards = new ArrayList<>();
            List<MessageCard> imageCards = new ArrayList<>();
            List<MessageCard> articleCards = new ArrayList<>();
            List<MessageCard> tipCards = new ArrayList<>();
            for (ResponseMessage message : response.getMessages()) {
                // A null read status counts as unread; a null module never matches.
                if ((message.getReadStatus() == null || !message.getReadStatus())
                        && message.getModule() != null && message.getModule().equals(module)) {
                    ResponseMessage.Article article = message.getArticle();
                    ResponseMessage.Tip tip = message.getTip();
                    ResponseMessage.PromotionImageCard imageCard = message.getImageCard();
                    ResponseMessage.KardiaIntelligenceCard intelligenceCard = message.getKardiaIntelligenceCard();
                    ResponseMessage.DecoratedCard dec_card = message.getDecoratedCard();

                    if(article != null) {
                        MessageCard card = new MessageCard.ArticleCard(article.getTitle(), article.getBody(), article.getButtonText(), new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                callback.onResponseReceived(message);
                                // Marking the message read before the rebuild is what removes this
                                // card, because the rebuild filters read messages out of the same
                                // response.
                                message.setReadStatus(true);

                                // Rebuilds through whichever method filled the carousel last, so
                                // the dismissed card disappears without switching to the other
                                // card set.
                                if(loaded) {
                                    loadHomeCards();
                                } else {
                                    refreshCards(itemView.getContext());
                                }
                                trackCampaignDismiss(message);
                            }
                        }, new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                callback.onResponseDisplayed(message, article.getButtonActionLink());
                                trackCampaignClick(message);
                            }
                        }, article.getBackgroundColor(), article);
                        card.setResponseMessage(message);
                        allCards.add(card);
                        articleCards.add(card);
                    }

                    if(tip != null) {
                        MessageCard card = new MessageCard.SimpleCard(tip.getTitle(),
                                tip.getBody(), null,
                                new ClickListener() {
                                    @Override
                                    public void doClick(View view) {
                                        callback.onResponseReceived(message);
                                        message.setReadStatus(true);

                                        if(loaded) {
                                            loadHomeCards();
                                        } else {
                                            refreshCards(itemView.getContext());
                                        }
                                        trackCampaignDismiss(message);
                                    }
                                }, new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                callback.onResponseDisplayed(message, null);
                                trackCampaignClick(message);
                            }
                        }, tip.getBackgroundColor());
                        card.setResponseMessage(message);
                        allCards.add(card);
                        tipCards.add(card);
                    }

                    if(imageCard != null) {
                        // Image cards pass no title, body, icon or button text; only the image
                        // URL, plus the action link in the click handler, comes from the message.
                        MessageCard card = new MessageCard.ImageCard2(null,
                                null, 0, null, new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                callback.onResponseReceived(message);
                                message.setReadStatus(true);
                                if(loaded) {
                                    loadHomeCards();
                                } else {
                                    refreshCards(itemView.getContext());
                                }
                                trackCampaignDismiss(message);
                            }
                        }, new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                callback.onResponseDisplayed(message, imageCard.getButtonActionLink());
                                trackCampaignClick(message);
                            }
                        }, null, imageCard.getImageUrl());
                        card.setResponseMessage(message);
                        allCards.add(card);
                        imageCards.add(card);
                    }

                    if(intelligenceCard != null) {
                        MessageCard card = new MessageCard.IntelligenceCard(intelligenceCard.getTitle(),
                                intelligenceCard.getBody(), intelligenceCard.getButtonText(),  new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                callback.onResponseReceived(message);
                                message.setReadStatus(true);
                                if(loaded) {
                                    loadHomeCards();
                                } else {
                                    refreshCards(itemView.getContext());
                                }
                                trackCampaignDismiss(message);
                            }
                        }, new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                // Intelligence and decorated card taps only log the click here;
                                // the intelligence card gets its action link and dismissible flag
                                // through its constructor.
                                trackCampaignClick(message);
                            }
                        }, intelligenceCard.getBackgroundColor(), intelligenceCard.getDismissible(), intelligenceCard.getButtonActionLink(), intelligenceCard);

                        card.setResponseMessage(message);
                        allCards.add(card);
                        // Intelligence cards, and decorated cards below, share the article bucket,
                        // so on Home they sort together with articles.
                        articleCards.add(card);
                    }

                    if(dec_card != null) {
                        MessageCard card = new MessageCard.DecoratedCard(dec_card, new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                callback.onResponseReceived(message);
                                message.setReadStatus(true);

                                if(loaded) {
                                    loadHomeCards();
                                } else {
                                    refreshCards(itemView.getContext());
                                }

                                trackCampaignDismiss(message);
                            }
                        }, new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                trackCampaignClick(message);
                            }
                        });
                        card.setResponseMessage(message);
                        allCards.add(card);
                        articleCards.add(card);
                    }
                } else {
                    Logger2.d("Message already read not adding- %s", message.getContentType());
                }
            }

            // Example: messages in the order tip, article, image give image, article, tip on Home,
            // but tip, article, image for any other module.
            if ("Home".equals(module)) {
                // All articles should occur after images on the Home screen.
                cards.addAll(imageCards);
                cards.addAll(articleCards);
                cards.addAll(tipCards);
            } else if (!allCards.isEmpty()) {
                cards.addAll(allCards);
            }
        }
        return cards;
    }

    private MessageCard buildSendReportCard(Context context) {
        String title = context.getString(StringResources.sendReportCardTitle);
        String body = context.getString(StringResources.sendReportCardBody);
        int drawableId = DrawableIds.sendReportCardIcon;
        String buttonText = context.getString(StringResources.sendReportCardButton);
        ClickListener onDismissListener = new ClickListener() {
            @Override
            public void doClick(View view) {
                // Both paths set the dismissed flag, but only dismissal rebuilds right away.
                AppPreferencesActivity.setSendReportCardDismissed(true);
                refreshCards(context);
            }
        };

        ClickListener onActionListener = new ClickListener() {
            @Override
            public void doClick(View view) {
                AppPreferencesActivity.setSendReportCardDismissed(true);
                Intent intent = new Intent(context, SendReportActivity.class);
                Bundle args = new Bundle();
                // The report mode travels as the enum ordinal under this key, so the receiving
                // screen has to decode it with the same ordinal order.
                args.putInt("SEND_REPORT_MODE_KEY", SendReportViewModel.ReportType.GENERATE_REPORT.ordinal());
                intent.putExtras(args);
                context.startActivity(intent);
            }
        };

        return new MessageCard(title, body, drawableId, buttonText, onDismissListener, onActionListener,
                null);
    }

    private MessageCard buildSkuSwapCard(Context context) {
        CarePurchase.Pricing pricing = CarePurchase.Pricing;
        // The pair's second and first values go to formatSavings in that order, and the result
        // fills both the body and the button text.
        Pair<Float, String> p = pricing.getSubscriptionSavings();
        String savings = pricing.formatSavings(p.getSecond(), p.getFirst());

        String title = context.getString(StringResources.skuSwapCardTitle);
        String body = context.getString(StringResources.skuSwapCardBody, savings);
        int drawableId = DrawableIds.skuSwapCardIcon;
        String buttonText = context.getString(StringResources.skuSwapCardButton, savings);
        ClickListener onDismissListener = new ClickListener() {
            @Override
            public void doClick(View view) {
                AppPreferencesActivity.setSkuSwapCardShown(true);
                refreshCards(context);
            }
        };

        ClickListener onActionListener = new ClickListener() {
            @Override
            public void doClick(View view) {
                // Accepting the swap hands off to the host's start flow and leaves the shown flag
                // unset.
                callback.onStartRequested();
            }
        };

        return new MessageCard(title, body, drawableId, buttonText, onDismissListener, onActionListener,
                null);
    }

    private MessageCard buildWelcomeCard(Context context) {
        String title = context.getString(StringResources.welnoniaCardTitle);
        String body = context.getString(StringResources.welnoniaCardBody);
        int drawableId = DrawableIds.welnoniaCardIcon;
        String buttonText = context.getString(StringResources.welnoniaCardButton);
        ClickListener onDismissListener = new ClickListener() {
            @Override
            public void doClick(View view) {
                AppPreferencesActivity.setWelnoniaCardDismissed(true);
                refreshCards(context);
            }
        };

        ClickListener onActionListener = new ClickListener() {
            @Override
            public void doClick(View view) {
                callback.onChipsShown();
            }
        };

        MessageCard card = new MessageCard(title, body, drawableId, buttonText, onDismissListener,
                onActionListener, null);

        // The card is marked shown only when at least one upcoming appointment exists; it is added
        // to the list either way.
        TelekardiaManager telekardiaManager = new TelekardiaManager();
        boolean dismissCard = telekardiaManager.getUpcomingAppointments().isEmpty();
        card.setShown(!dismissCard);
        return card;
    }

    /**
     * Shown only if not dismissed and with full access. Non-Niterra users always qualify. Niterra
     * users need a plan status with more than zero welnonia credits.
     */
    private boolean shouldShowWelnoniaCard() {
        if(AppPreferencesActivity.isWelnoniaCardDismissed()) {
            return false;
        }

        TelekardiaManager telekardiaManager = new TelekardiaManager();
        if(!telekardiaManager.isFullAccess()) {
            return false;
        }

        UserProfile userProfile = UserProfile.load();
        if(!userProfile.isNiterraPlan()) {
            return true;
        }

        PlanStatus planStatus = userProfile.getPlanStatus();
        if (planStatus != null && planStatus.getWelnoniaCredits() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Hides the carousel for an empty list, installs a new adapter with the cards, adds or removes
     * page dots by count, and tries to keep the previously viewed position.
     */
    private void updateCards(List<MessageCard> messageCards) {
        if(messageCards.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        int selectedPosition = 0;
        if(recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Taken from the outgoing layout before the adapter swap; it is
            // RecyclerView.NO_POSITION (-1) when nothing is visible.
            selectedPosition = layoutManager.findFirstVisibleItemPosition();
        }
        // A fresh adapter on each rebuild picks up the current actionListener, which may have been
        // set after construction.
        adapter = new KardiaChatAdapter();
        adapter.setListener(this.actionListener);
        recyclerView.setAdapter(adapter);

        adapter.setItems(messageCards);

        if(messageCards.size() > 1) {

            // The null check keeps one decoration instance attached across rebuilds.
            if(itemDecoration == null) {
                itemDecoration = new PageIndicatorDecoration(itemView.getContext().getResources().getDimensionPixelSize(DimenResources.pageIndicatorHeight),
                        itemView.getContext().getResources().getDimensionPixelSize(DimenResources.pageIndicatorItemSize),
                        androidx.core.content.ContextCompat.getColor(itemView.getContext(), DialogStyles.colorActive),
                        androidx.core.content.ContextCompat.getColor(itemView.getContext(), ColorIds.colorInactive));
                recyclerView.addItemDecoration(itemDecoration);
            }
        } else {
            if(itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
        }

        adapter.notifyDataSetChanged();

        // Example: viewing index 2 of four cards, then dismissing one card so that two remain,
        // gives 2 ≥ 2, so no scroll is requested.
        if(selectedPosition >= 0 && selectedPosition < messageCards.size()) {
            recyclerView.scrollToPosition(selectedPosition);
        }

    }

    /**
     * Tapping the nudge button asks the host to start the tour, if a callback is set.
     */
    private void notifyCallback() {
        if(callback != null) {
            callback.onTourClicked();
        }
    }

    /**
     * Sets the dismissed flag that refreshCards reads and a separate hidden flag, and reports how
     * many times the tour had been launched.
     */
    private void recordHelpCardDismissed() {
        AppPreferencesActivity.setNeedHelpFindCardDismissed(true);
        AnalyticsTracker.sendEvent("Need Help Finding Something Card Dismissed", AppUtils.mapOf("How many times has the user entered the tour when they dismissed the card?", AppPreferencesActivity.getCountTourScreenLaunch()));
        AppPreferencesActivity.setHelpCardHidden(true);
    }

    private void trackCampaignClick(ResponseMessage message) {
        actionListener.logCampaignEvent("EmberCardsCampaignClick", message.getNotificationId(), message.getCampaignId(), message.getCampaignName(),
                message.getModule(), message.getContentType(), message.getSegmentationId());
    }

    private void trackCampaignDismiss(ResponseMessage message) {
        if (message.getNotificationId() != null) {
            actionListener.onNotificationDismissed(message.getNotificationId());
        }
        // Marking the id as shown stops a later scroll from logging an impression for a dismissed
        // card.
        AppPreferencesActivity.markFlagShown(message.getNotificationId());
        actionListener.logCampaignEvent("EmberCardsCampaignDismiss", message.getNotificationId(), message.getCampaignId(), message.getCampaignName(),
                message.getModule(), message.getContentType(), message.getSegmentationId());
    }
}
