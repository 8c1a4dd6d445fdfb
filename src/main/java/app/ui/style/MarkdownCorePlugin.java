/*
 * A Markwon plugin that turns the core CommonMark nodes into styled text. configureVisitor
 * registers one visitor per node type. Most visitors record the builder length, render their
 * children, set render props, and then call setSpansForNode, so the factory that
 * configureSpansFactory mapped to that node class wraps the range. Each Text node is also passed
 * to the registered TextProcessors. beforeSetText prepares the spans for the TextView, and
 * afterSetText adds link clicking. Ordered list numbering is done by changing the start number on
 * the parsed OrderedList.
 */
package app.ui.style;

import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.core.factory.BlockQuoteSpanFactory;
import io.noties.markwon.core.factory.CodeBlockSpanFactory;
import io.noties.markwon.core.factory.CodeSpanFactory;
import io.noties.markwon.core.factory.EmphasisSpanFactory;
import io.noties.markwon.core.factory.HeadingSpanFactory;
import io.noties.markwon.core.factory.LinkSpanFactory;
import io.noties.markwon.core.factory.ListItemSpanFactory;
import io.noties.markwon.core.factory.StrongEmphasisSpanFactory;
import io.noties.markwon.core.factory.ThematicBreakSpanFactory;
import io.noties.markwon.core.spans.OrderedListItemSpan;
import io.noties.markwon.core.spans.TextViewSpan;
import io.noties.markwon.image.ImageProps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.commonmark.node.Block;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.Image;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.node.ThematicBreak;

public class MarkdownCorePlugin extends AbstractMarkwonPlugin {
    /**
     * When true, afterSetText leaves the TextView's movement method untouched. It starts false.
     */
    private boolean linkMovementDisabled;
    /**
     * Run in the order they were added, once for each Text node.
     */
    private final List<TextProcessor> textProcessors = new ArrayList<>(0);

    public interface TextProcessor {
        /**
         * start is the builder offset where literal begins, so a processor can add spans over
         * start to start + literal.length().
         */
        void process(MarkwonVisitor renderer, String literal, int start);
    }

    /**
     * Protected; instances come from create().
     */
    protected MarkdownCorePlugin() {
    }

    private static void registerLink(MarkwonVisitor.Builder builder) {
        builder.on(Link.class, new MarkwonVisitor.NodeVisitor<Link>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, Link link) {
                // The start offset is taken before the children render, so the link span covers
                // exactly the link text.
                int length = renderer.length();
                renderer.visitChildren(link);
                String destination = link.getDestination();
                // The destination is set in the shared render props just before setSpansForNode,
                // which is when the link factory reads it.
                CoreProps.LINK_DESTINATION.set(renderer.renderProps(), destination);
                renderer.setSpansForNode(link, length);
            }
        });
    }

    private static void registerListItem(MarkwonVisitor.Builder builder) {
        builder.on(ListItem.class, new MarkwonVisitor.NodeVisitor<ListItem>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, ListItem listItem) {
                int length = renderer.length();
                renderer.visitChildren(listItem);
                Block parent = listItem.getParent();
                if (parent instanceof OrderedList) {
                    OrderedList node = (OrderedList) parent;
                    // Each item takes the list's current start number and then increments it on
                    // the node. A list starting at 3 with three items gets 3, 4 and 5. Because the
                    // tree itself changes, visiting the same document again continues from the new
                    // number.
                    int start = node.getStartNumber();
                    CoreProps.LIST_ITEM_TYPE.set(renderer.renderProps(), CoreProps.ListItemType.ORDERED);
                    CoreProps.ORDERED_LIST_ITEM_NUMBER.set(renderer.renderProps(), start);
                    node.setStartNumber(node.getStartNumber() + 1);
                } else {
                    CoreProps.LIST_ITEM_TYPE.set(renderer.renderProps(), CoreProps.ListItemType.BULLET);
                    // For example, an item in a list nested inside another item has the parents
                    // list, item, list and document, so its level is 1. A top-level item has level
                    // 0.
                    CoreProps.BULLET_LIST_ITEM_LEVEL.set(renderer.renderProps(), MarkdownCorePlugin.countListNesting(listItem));
                }
                renderer.setSpansForNode(listItem, length);
                // A new line is forced only between items, not after the last one.
                if (renderer.hasNext(listItem)) {
                    renderer.ensureNewLine();
                }
            }
        });
    }

    // Number of list items that enclose the given node.
    private static int countListNesting(Node current) {
        int count = 0;
        // The walk starts at the parent, so the node itself never counts, even when it is a
        // ListItem.
        for (current = current.getParent(); current != null; current = current.getParent()) {
            if (current instanceof ListItem) {
                count++;
            }
        }
        return count;
    }

    private static void registerOrderedList(MarkwonVisitor.Builder builder) {
        builder.on(OrderedList.class, new RenderVisitor());
    }

    private static void registerParagraph(MarkwonVisitor.Builder builder) {
        builder.on(Paragraph.class, new MarkwonVisitor.NodeVisitor<Paragraph>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, Paragraph paragraph) {
                // Paragraphs in tight lists skip blockStart and blockEnd, so list item text gets
                // no block separation. The flag is passed on so the span factory can tell.
                boolean isTight = MarkdownCorePlugin.isTightList(paragraph);
                if (!isTight) {
                    renderer.blockStart(paragraph);
                }
                int length = renderer.length();
                renderer.visitChildren(paragraph);
                CoreProps.PARAGRAPH_IS_IN_TIGHT_LIST.set(renderer.renderProps(), Boolean.valueOf(isTight));
                renderer.setSpansForNode(paragraph, length);
                if (isTight) {
                    return;
                }
                renderer.blockEnd(paragraph);
            }
        });
    }

    private static void registerSoftBreak(MarkwonVisitor.Builder builder) {
        builder.on(SoftLineBreak.class, new MarkwonVisitor.NodeVisitor<SoftLineBreak>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, SoftLineBreak softBreak) {
                // A soft line break becomes one space, so wrapped source lines join into one line.
                renderer.builder().append(' ');
            }
        });
    }

    private static void registerStrong(MarkwonVisitor.Builder builder) {
        builder.on(StrongEmphasis.class, new MarkwonVisitor.NodeVisitor<StrongEmphasis>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, StrongEmphasis strong) {
                int length = renderer.length();
                renderer.visitChildren(strong);
                renderer.setSpansForNode(strong, length);
            }
        });
    }

    private void registerText(MarkwonVisitor.Builder builder) {
        builder.on(Text.class, new MarkwonVisitor.NodeVisitor<Text>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, Text text) {
                String literal = text.getLiteral();
                renderer.builder().append(literal);
                if (MarkdownCorePlugin.this.textProcessors.isEmpty()) {
                    return;
                }
                // For example, if the builder holds 20 characters after appending "hello", index
                // is 15, where "hello" begins.
                int index = renderer.length() - literal.length();
                Iterator<TextProcessor> it = MarkdownCorePlugin.this.textProcessors.iterator();
                while (it.hasNext()) {
                    it.next().process(renderer, literal, index);
                }
            }
        });
    }

    private static void registerThematicBreak(MarkwonVisitor.Builder builder) {
        builder.on(ThematicBreak.class, new MarkwonVisitor.NodeVisitor<ThematicBreak>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, ThematicBreak thematicBreak) {
                renderer.blockStart(thematicBreak);
                int length = renderer.length();
                // Character 160 is a non-breaking space. It gives the break span a character to
                // cover, since the break has no text of its own.
                renderer.builder().append((char) 160);
                renderer.setSpansForNode(thematicBreak, length);
                renderer.blockEnd(thematicBreak);
            }
        });
    }

    /**
     * Shared by fenced and indented code. The highlighted code is framed by a non-breaking space
     * and a new line before it, and a final non-breaking space on its own line after it. All of
     * this lies inside the span range that starts at length.
     */
    static void renderCodeBlock(MarkwonVisitor renderer, String info, String code, Node node) {
        renderer.blockStart(node);
        int length = renderer.length();
        // The configured syntax highlighter gets the info string, which is null for indented code,
        // and returns the text that is appended.
        renderer.builder().append((char) 160).append('\n').append(renderer.configuration().syntaxHighlight().highlight(info, code));
        renderer.ensureNewLine();
        renderer.builder().append((char) 160);
        CoreProps.CODE_BLOCK_INFO.set(renderer.renderProps(), info);
        renderer.setSpansForNode(node, length);
        renderer.blockEnd(node);
    }

    private static void registerBlockQuote(MarkwonVisitor.Builder builder) {
        builder.on(BlockQuote.class, new MarkwonVisitor.NodeVisitor<BlockQuote>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, BlockQuote blockQuote) {
                renderer.blockStart(blockQuote);
                int length = renderer.length();
                renderer.visitChildren(blockQuote);
                renderer.setSpansForNode(blockQuote, length);
                renderer.blockEnd(blockQuote);
            }
        });
    }

    private static void registerBulletList(MarkwonVisitor.Builder builder) {
        builder.on(BulletList.class, new RenderVisitor());
    }

    private static void registerCodeInline(MarkwonVisitor.Builder builder) {
        builder.on(Code.class, new MarkwonVisitor.NodeVisitor<Code>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, Code code) {
                int length = renderer.length();
                // Non-breaking spaces pad the code on both sides, inside the span, giving the
                // background a margin.
                renderer.builder().append((char) 160).append(code.getLiteral()).append((char) 160);
                renderer.setSpansForNode(code, length);
            }
        });
    }

    /**
     * The only way to obtain an instance outside subclasses.
     */
    public static MarkdownCorePlugin create() {
        return new MarkdownCorePlugin();
    }

    private static void registerEmphasis(MarkwonVisitor.Builder builder) {
        builder.on(Emphasis.class, new MarkwonVisitor.NodeVisitor<Emphasis>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, Emphasis emphasis) {
                int length = renderer.length();
                renderer.visitChildren(emphasis);
                renderer.setSpansForNode(emphasis, length);
            }
        });
    }

    private static void registerFencedCode(MarkwonVisitor.Builder builder) {
        builder.on(FencedCodeBlock.class, new MarkwonVisitor.NodeVisitor<FencedCodeBlock>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, FencedCodeBlock fencedCode) {
                MarkdownCorePlugin.renderCodeBlock(renderer, fencedCode.getInfo(), fencedCode.getLiteral(), fencedCode);
            }
        });
    }

    private static void registerHardBreak(MarkwonVisitor.Builder builder) {
        builder.on(HardLineBreak.class, new MarkwonVisitor.NodeVisitor<HardLineBreak>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, HardLineBreak hardBreak) {
                renderer.ensureNewLine();
            }
        });
    }

    private static void registerHeading(MarkwonVisitor.Builder builder) {
        builder.on(Heading.class, new MarkwonVisitor.NodeVisitor<Heading>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, Heading heading) {
                renderer.blockStart(heading);
                int length = renderer.length();
                renderer.visitChildren(heading);
                CoreProps.HEADING_LEVEL.set(renderer.renderProps(), Integer.valueOf(heading.getLevel()));
                renderer.setSpansForNode(heading, length);
                renderer.blockEnd(heading);
            }
        });
    }

    private static void registerImage(MarkwonVisitor.Builder builder) {
        builder.on(Image.class, new MarkwonVisitor.NodeVisitor<Image>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, Image image) {
                // With no Image factory configured, only the alt text children are rendered and no
                // image span is set. configureSpansFactory here sets none.
                SpanFactory nodeRenderer = renderer.configuration().spansFactory().get(Image.class);
                if (nodeRenderer == null) {
                    renderer.visitChildren(image);
                    return;
                }
                int start = renderer.length();
                renderer.visitChildren(image);
                // An image without alt text still needs a character to carry its span.
                if (start == renderer.length()) {
                    // 65532 is U+FFFC, the object replacement character.
                    renderer.builder().append((char) 65532);
                }
                MarkwonConfiguration renderState = renderer.configuration();
                // Only a direct Link parent counts as being inside a link.
                boolean inLink = image.getParent() instanceof Link;
                // The raw destination goes through the configured imageDestinationProcessor before
                // it is stored.
                String destination = renderState.imageDestinationProcessor().process(image.getDestination());
                RenderProps props = renderer.renderProps();
                ImageProps.DESTINATION.set(props, destination);
                ImageProps.REPLACEMENT_TEXT_IS_LINK.set(props, Boolean.valueOf(inLink));
                // Clearing the size in the shared props keeps a size set by an earlier image from
                // applying to this one.
                ImageProps.IMAGE_SIZE.set(props, null);
                // The factory was fetched directly above, so setSpans is used with the recorded
                // start instead of setSpansForNode.
                renderer.setSpans(start, nodeRenderer.getSpans(renderState, props));
            }
        });
    }

    private static void registerIndentedCode(MarkwonVisitor.Builder builder) {
        builder.on(IndentedCodeBlock.class, new MarkwonVisitor.NodeVisitor<IndentedCodeBlock>() {
            @Override // MarkwonVisitor.NodeVisitor
            public void visit(MarkwonVisitor renderer, IndentedCodeBlock indentedCode) {
                // Indented code has no info string, so null is passed.
                MarkdownCorePlugin.renderCodeBlock(renderer, null, indentedCode.getLiteral(), indentedCode);
            }
        });
    }

    // A paragraph is tight when its list item's enclosing list is tight.
    private static boolean isTightList(Paragraph node) {
        // The expected shape is Paragraph, then ListItem, then ListBlock. A paragraph directly
        // under the document has a null grandparent and counts as not tight.
        Node parent = node.getParent();
        if (parent != null) {
            Node grandParent = parent.getParent();
            if (grandParent instanceof ListBlock) {
                return ((ListBlock) grandParent).isTight();
            }
        }
        return false;
    }

    @Override // AbstractMarkwonPlugin
    public void afterSetText(TextView textView) {
        if (this.linkMovementDisabled) {
            return;
        }
        // An existing movement method is kept, so a caller's own choice is not overridden.
        MovementMethod movementMethod = textView.getMovementMethod();
        if (movementMethod != null) {
            return;
        }
        // LinkMovementMethod makes the link spans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override // AbstractMarkwonPlugin
    public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
        CodeBlockSpanFactory codeBlockSpans = new CodeBlockSpanFactory();
        // Fenced and indented code share one CodeBlockSpanFactory instance. No image factory is set
        // here, so images show as alt text unless one is added elsewhere.
        builder.setFactory(StrongEmphasis.class, new StrongEmphasisSpanFactory()).setFactory(Emphasis.class, new EmphasisSpanFactory()).setFactory(BlockQuote.class, new BlockQuoteSpanFactory()).setFactory(Code.class, new CodeSpanFactory()).setFactory(FencedCodeBlock.class, codeBlockSpans).setFactory(IndentedCodeBlock.class, codeBlockSpans).setFactory(ListItem.class, new ListItemSpanFactory()).setFactory(Heading.class, new HeadingSpanFactory()).setFactory(Link.class, new LinkSpanFactory()).setFactory(ThematicBreak.class, new ThematicBreakSpanFactory());
    }

    @Override // AbstractMarkwonPlugin
    public void configureVisitor(MarkwonVisitor.Builder builder) {
        // Seventeen node types are registered; the two list block types share the RenderVisitor
        // class.
        registerText(builder);
        registerStrong(builder);
        registerEmphasis(builder);
        registerBlockQuote(builder);
        registerCodeInline(builder);
        registerFencedCode(builder);
        registerIndentedCode(builder);
        registerImage(builder);
        registerBulletList(builder);
        registerOrderedList(builder);
        registerListItem(builder);
        registerThematicBreak(builder);
        registerHeading(builder);
        registerSoftBreak(builder);
        registerHardBreak(builder);
        registerParagraph(builder);
        registerLink(builder);
    }

    @Override // AbstractMarkwonPlugin
    public void beforeSetText(TextView textView, Spanned markdown) {
        // Runs before the text is set, so ordered list item spans are measured against this
        // TextView.
        OrderedListItemSpan.measure(textView, markdown);
        // Only Spannable text can take the span that TextViewSpan.applyTo attaches.
        if (markdown instanceof Spannable) {
            TextViewSpan.applyTo((Spannable) markdown, textView);
        }
    }

    /**
     * Returns this for chaining. A processor added after rendering only affects later renders.
     */
    public MarkdownCorePlugin addTextProcessor(TextProcessor textProcessor) {
        this.textProcessors.add(textProcessor);
        return this;
    }
}
