/*
 * Markwon plugin that adds strikethrough rendering. configureParser registers the commonmark
 * strikethrough extension so that ~~text~~ parses into Strikethrough nodes. configureVisitor
 * renders each node, and configureSpansFactory supplies a StrikethroughSpan for it. Without the
 * parser step no Strikethrough nodes exist, and the other two hooks never fire.
 */
package app.markdown;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension;
import org.commonmark.parser.Parser;

import android.text.style.StrikethroughSpan;

import java.util.Collections;

public class StrikethroughPlugin extends AbstractMarkwonPlugin {
  public static StrikethroughPlugin create() {
      return new StrikethroughPlugin();
  }
  
  @Override
  public void configureSpansFactory(final MarkwonSpansFactory.Builder builder) {
      // A new span object is returned per node, because Android spans are attached to one range
      // each and cannot be shared between struck-through runs.
      builder.setFactory(Strikethrough.class, new SpanFactory() {
          @Override
          public Object getSpans(MarkwonConfiguration settings, RenderProps config) {
              return new StrikethroughSpan();
          }
      });
  }
  
  @Override
  public void configureParser(Parser.Builder builder) {
      builder.extensions(Collections.singleton(StrikethroughExtension.create()));
  }
  
  @Override
  public void configureVisitor(MarkwonVisitor.Builder builder) {
      builder.on(Strikethrough.class, new MarkwonVisitor.NodeVisitor<Strikethrough>() {
          @Override
          public void visit(MarkwonVisitor visitor, Strikethrough strikethrough) {
              // Records where the node's text starts in the output before its children are
              // rendered, so the span set below covers exactly the child text, from that start to
              // the length after visiting.
              int length = visitor.length();
              visitor.visitChildren(strikethrough);
              visitor.setSpansForNode(strikethrough, length);
          }
      });
  }
}
