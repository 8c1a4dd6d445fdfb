/*
 * Shows text in a text view one character at a time, rendering each growing prefix as Markdown and
 * reporting progress to a MessageSendListener. animateText stores the text, cancels any pending
 * tick, and then either renders everything at once or starts a handler loop. In that loop
 * typeRunnable re-renders the prefix and reschedules itself until the whole text is shown. The
 * listener must be set before animateText, because both paths call it without a null check.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.ui;

import io.noties.markwon.Markwon;
import app.markdown.StrikethroughPlugin;
import io.noties.markwon.linkify.LinkifyPlugin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import chat.MessageSendListener;

public class Typewriter extends AppCompatTextView {
    private CharSequence fullText;
  private int charIndex;
  private long characterDelay = 10L;
  private Handler handler = new Handler();
    Markwon textRenderer;

    private MessageSendListener messageListener;
  private int count;


    // Reveals one more character per tick until the whole text is shown.
    private Runnable typeRunnable = new Runnable() {
    @Override
    public void run() {

      // The prefix is rendered before the index is incremented, so the first tick shows nothing.
      // For a 3-character text the ticks render lengths 0, 1, 2 and 3, and only the fourth tick
      // reports completion.
      textRenderer.setMarkdown(Typewriter.this, fullText.subSequence(0,charIndex++).toString());
      messageListener.scrollToLastMessage();
      if (charIndex <= fullText.length()) {
        handler.postDelayed(typeRunnable, characterDelay);
      } else {
        messageListener.setAnimationCompleted(true);
      }
    }
  };

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);

        textRenderer = Markwon.builder(context)
                .usePlugin(LinkifyPlugin.create())
                .usePlugin(LinkifyPlugin.create(7))
                .usePlugin(LinkifyPlugin.create(2))
                .usePlugin(StrikethroughPlugin.create())
                .build();
    }

  public void setCharacterDelay(long delay) {
    this.characterDelay = delay;
  }
  public void setCount(int count){
    this.count= count;
  }

  public void setMessageListener(MessageSendListener messageSend){
    this.messageListener= messageSend;
  }



  public void animateText(CharSequence fullText,Boolean animate) {
      messageListener.setAnimationCompleted(false);
    this.fullText = fullText;
    charIndex = 0;
    setText("");
    handler.removeCallbacks(typeRunnable);
    // A null flag counts as animated; only an explicit false skips the animation.
    if(animate != null && !animate) {
      textRenderer.setMarkdown(this, fullText.toString());
      messageListener.setAnimationCompleted(true);
    }else{
      handler.postDelayed(typeRunnable, characterDelay);
    }
  }

}
