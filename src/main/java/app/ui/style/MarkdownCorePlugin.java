package app.ui.style;

import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

import image.ImageProps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import markdown.BasePlugin;
import markdown.RenderConfig;
import markdown.RenderProps;
import markdown.Renderer;
import markdown.SpanFactories;
import markdown.SpanFactory;

import nodes.BlockNode;
import nodes.BlockQuoteNode;
import nodes.BulletListNode;
import nodes.CodeNode;
import nodes.EmphasisNode;
import nodes.FencedCodeNode;
import nodes.HardBreakNode;
import nodes.HeadingNode;
import nodes.ImageNode;
import nodes.IndentedCodeNode;
import nodes.LinkNode;
import nodes.ListBlockNode;
import nodes.ListItemNode;
import nodes.Node;
import nodes.OrderedListNode;
import nodes.ParagraphNode;
import nodes.SoftBreakNode;
import nodes.StrongNode;
import nodes.TextNode;
import nodes.ThematicBreakNode;

import spans.BlockQuoteSpans;
import spans.CodeBlockSpans;
import spans.CodeSpans;
import spans.EmphasisSpans;
import spans.HeadingSpans;
import spans.LinkSpans;
import spans.ListItemSpans;
import spans.StrongSpans;
import spans.ThematicBreakSpans;

import spanutil.SpanMeasure;
import spanutil.TextViewSpanBinder;

/**
 * Registers visitors for the standard markdown nodes and span factories for most of them. It also
 * enables link clicks on the TextView.
 */
public class MarkdownCorePlugin extends BasePlugin {
    private boolean linkMovementDisabled;
    /**
     * Every processor runs on every text node, in the order it was added.
     */
    private final List<TextProcessor> textProcessors = new ArrayList<>(0);

    /**
     * Receives the renderer, the literal just appended, and the output offset where that literal
     * starts.
     */
    public interface TextProcessor {
        void process(Renderer renderer, String str, int i);
    }

    /**
     * Instances are made through create().
     */
    protected MarkdownCorePlugin() {
    }

    private static void registerLink(Renderer.Builder builder) {
        builder.on(LinkNode.class, new Renderer.Visitor<LinkNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, LinkNode link) {
                // Capturing the start before visiting children makes the link span cover all of
                // the link text.
                int length = renderer.length();
                renderer.visitChildren(link);
                String destination = link.getDestination();
                // Set after the children are visited and just before setSpansForNode, so this
                // value is in place when this node's spans are built.
                SpanKeys.linkDestination.set(renderer.renderProps(), destination);
                renderer.setSpansForNode(link, length);
            }
        });
    }

    private static void registerListItem(Renderer.Builder builder) {
        builder.on(ListItemNode.class, new Renderer.Visitor<ListItemNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, ListItemNode listItem) {
                int length = renderer.length();
                renderer.visitChildren(listItem);
                BlockNode parent = listItem.getParent();
                if (parent instanceof OrderedListNode) {
                    OrderedListNode node = (OrderedListNode) parent;
                    // Items are numbered from the list's running counter, which then advances. For
                    // a list starting at 3, the items get 3, 4, 5. This changes the node, so
                    // rendering the same tree again continues the count.
                    int start = node.getStartNumber();
                    SpanKeys.listItemType.set(renderer.renderProps(), SpanKeys.ListType.ORDERED);
                    SpanKeys.orderedListItemNumber.set(renderer.renderProps(), start);
                    node.setStartNumber(node.getStartNumber() + 1);
                } else {
                    SpanKeys.listItemType.set(renderer.renderProps(), SpanKeys.ListType.BULLET);
                    // The item itself is not counted. A top-level item gets level 0, and an item
                    // inside one other item gets level 1.
                    SpanKeys.bulletListItemLevel.set(renderer.renderProps(), MarkdownCorePlugin.countListNesting(listItem));
                }
                renderer.setSpansForNode(listItem, length);
                // A newline is forced only between items, never after the last one.
                if (renderer.hasNext(listItem)) {
                    renderer.ensureNewLine();
                }
            }
        });
    }

    // Number of list items that enclose the given node.
    private static int countListNesting(Node current) {
        int count = 0;
        // Starts at the parent so the node itself never counts, even when it is a list item.
        for (current = current.getParent(); current != null; current = current.getParent()) {
            if (current instanceof ListItemNode) {
                count++;
            }
        }
        return count;
    }

    private static void registerOrderedList(Renderer.Builder builder) {
        builder.on(OrderedListNode.class, new RenderVisitor());
    }

    private static void registerParagraph(Renderer.Builder builder) {
        builder.on(ParagraphNode.class, new Renderer.Visitor<ParagraphNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, ParagraphNode paragraph) {
                // Paragraphs in tight lists skip blockStart and blockEnd, so list items stay
                // together without block spacing.
                boolean isTight = MarkdownCorePlugin.isTightList(paragraph);
                if (!isTight) {
                    renderer.blockStart(paragraph);
                }
                int length = renderer.length();
                renderer.visitChildren(paragraph);
                SpanKeys.paragraphIsInTightList.set(renderer.renderProps(), Boolean.valueOf(isTight));
                renderer.setSpansForNode(paragraph, length);
                if (isTight) {
                    return;
                }
                renderer.blockEnd(paragraph);
            }
        });
    }

    private static void registerSoftBreak(Renderer.Builder builder) {
        builder.on(SoftBreakNode.class, new Renderer.Visitor<SoftBreakNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, SoftBreakNode softBreak) {
                // A soft line break is rendered as a single space, joining the lines.
                renderer.output().append(' ');
            }
        });
    }

    private static void registerStrong(Renderer.Builder builder) {
        builder.on(StrongNode.class, new Renderer.Visitor<StrongNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, StrongNode strong) {
                int length = renderer.length();
                renderer.visitChildren(strong);
                renderer.setSpansForNode(strong, length);
            }
        });
    }

    private void registerText(Renderer.Builder builder) {
        builder.on(TextNode.class, new Renderer.Visitor<TextNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, TextNode text) {
                String literal = text.getLiteral();
                renderer.output().appendText(literal);
                if (MarkdownCorePlugin.this.textProcessors.isEmpty()) {
                    return;
                }
                // Start offset of the literal just appended. For example, output length 20 after
                // appending "hello" gives 15.
                int index = renderer.length() - literal.length();
                Iterator it = MarkdownCorePlugin.this.textProcessors.iterator();
                while (it.hasNext()) {
                    ((TextProcessor) it.next()).process(renderer, literal, index);
                }
            }
        });
    }

    private static void registerThematicBreak(Renderer.Builder builder) {
        builder.on(ThematicBreakNode.class, new Renderer.Visitor<ThematicBreakNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, ThematicBreakNode thematicBreak) {
                renderer.blockStart(thematicBreak);
                int length = renderer.length();
                // The break has no text, so a non-breaking space gives its span a character to
                // attach to.
                renderer.output().append((char) 160);
                renderer.setSpansForNode(thematicBreak, length);
                renderer.blockEnd(thematicBreak);
            }
        });
    }

    static void renderCodeBlock(Renderer renderer, String info, String code, Node node) {
        renderer.blockStart(node);
        int length = renderer.length();
        // Non-breaking-space lines above and below the highlighted code pad the block inside its
        // span. info is null for indented code.
        renderer.output().append((char) 160).append('\n').append(renderer.configuration().codeHighlighter().highlight(info, code));
        renderer.ensureNewLine();
        renderer.output().append((char) 160);
        SpanKeys.codeBlockInfo.set(renderer.renderProps(), info);
        renderer.setSpansForNode(node, length);
        renderer.blockEnd(node);
    }

    private static void registerBlockQuote(Renderer.Builder builder) {
        builder.on(BlockQuoteNode.class, new Renderer.Visitor<BlockQuoteNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, BlockQuoteNode blockQuote) {
                renderer.blockStart(blockQuote);
                int length = renderer.length();
                renderer.visitChildren(blockQuote);
                renderer.setSpansForNode(blockQuote, length);
                renderer.blockEnd(blockQuote);
            }
        });
    }

    private static void registerBulletList(Renderer.Builder builder) {
        builder.on(BulletListNode.class, new RenderVisitor());
    }

    private static void registerCodeInline(Renderer.Builder builder) {
        builder.on(CodeNode.class, new Renderer.Visitor<CodeNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, CodeNode code) {
                int length = renderer.length();
                // A non-breaking space on each side pads the code inside its span and cannot be
                // collapsed as a line break.
                renderer.output().append((char) 160).appendText(code.getLiteral()).append((char) 160);
                renderer.setSpansForNode(code, length);
            }
        });
    }

    public static MarkdownCorePlugin create() {
        return new MarkdownCorePlugin();
    }

    private static void registerEmphasis(Renderer.Builder builder) {
        builder.on(EmphasisNode.class, new Renderer.Visitor<EmphasisNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, EmphasisNode emphasis) {
                int length = renderer.length();
                renderer.visitChildren(emphasis);
                renderer.setSpansForNode(emphasis, length);
            }
        });
    }

    private static void registerFencedCode(Renderer.Builder builder) {
        builder.on(FencedCodeNode.class, new Renderer.Visitor<FencedCodeNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, FencedCodeNode fencedCode) {
                MarkdownCorePlugin.renderCodeBlock(renderer, fencedCode.getInfo(), fencedCode.getLiteral(), fencedCode);
            }
        });
    }

    private static void registerHardBreak(Renderer.Builder builder) {
        builder.on(HardBreakNode.class, new Renderer.Visitor<HardBreakNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, HardBreakNode hardBreak) {
                renderer.ensureNewLine();
            }
        });
    }

    private static void registerHeading(Renderer.Builder builder) {
        builder.on(HeadingNode.class, new Renderer.Visitor<HeadingNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, HeadingNode heading) {
                renderer.blockStart(heading);
                int length = renderer.length();
                renderer.visitChildren(heading);
                SpanKeys.headingLevel.set(renderer.renderProps(), Integer.valueOf(heading.getLevel()));
                renderer.setSpansForNode(heading, length);
                renderer.blockEnd(heading);
            }
        });
    }

    private static void registerImage(Renderer.Builder builder) {
        builder.on(ImageNode.class, new Renderer.Visitor<ImageNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, ImageNode image) {
                SpanFactory nodeRenderer = renderer.configuration().spanFactories().get(ImageNode.class);
                // With no image span factory configured, only the alt text is rendered.
                if (nodeRenderer == null) {
                    renderer.visitChildren(image);
                    return;
                }
                int start = renderer.length();
                renderer.visitChildren(image);
                // An image without alt text still needs a character to carry its span.
                if (start == renderer.length()) {
                    renderer.output().append((char) 65532);
                }
                RenderConfig renderState = renderer.configuration();
                // Only a direct LinkNode parent counts as being inside a link.
                boolean inLink = image.getParent() instanceof LinkNode;
                String destination = renderState.imageDestinations().process(image.getDestination());
                RenderProps props = renderer.renderProps();
                ImageProps.destination.set(props, destination);
                ImageProps.inLink.set(props, Boolean.valueOf(inLink));
                // Cleared so this image's spans get no size value.
                ImageProps.size.set(props, null);
                // The span starts at the alt text, or at the placeholder character when there is
                // none.
                renderer.setSpans(start, nodeRenderer.createSpans(renderState, props));
            }
        });
    }

    private static void registerIndentedCode(Renderer.Builder builder) {
        builder.on(IndentedCodeNode.class, new Renderer.Visitor<IndentedCodeNode>() {
            @Override // markdown.Renderer.Visitor
            public void visit(Renderer renderer, IndentedCodeNode indentedCode) {
                MarkdownCorePlugin.renderCodeBlock(renderer, null, indentedCode.getLiteral(), indentedCode);
            }
        });
    }

    // A paragraph is tight when its list item's enclosing list is tight.
    private static boolean isTightList(ParagraphNode node) {
        Node parent = node.getParent();
        if (parent != null) {
            Node grandParent = parent.getParent();
            // A paragraph counts as tight only when its parent's parent is a list. Paragraphs
            // directly in a document or block quote never do.
            if (grandParent instanceof ListBlockNode) {
                return ((ListBlockNode) grandParent).isTight();
            }
        }
        return false;
    }

    @Override // markdown.BasePlugin
    public void configureTextView(TextView textView) {
        if (this.linkMovementDisabled) {
            return;
        }
        MovementMethod movementMethod = textView.getMovementMethod();
        // An existing movement method is kept; LinkMovementMethod is installed only when none is
        // set.
        if (movementMethod != null) {
            return;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override // markdown.BasePlugin
    public void configureSpanFactories(SpanFactories.Builder builder) {
        CodeBlockSpans codeBlockSpans = new CodeBlockSpans();
        // Fenced and indented code share one CodeBlockSpans instance. No image factory is set
        // here, so images show as alt text unless one is added elsewhere.
        builder.set(StrongNode.class, new StrongSpans()).set(EmphasisNode.class, new EmphasisSpans()).set(BlockQuoteNode.class, new BlockQuoteSpans()).set(CodeNode.class, new CodeSpans()).set(FencedCodeNode.class, codeBlockSpans).set(IndentedCodeNode.class, codeBlockSpans).set(ListItemNode.class, new ListItemSpans()).set(HeadingNode.class, new HeadingSpans()).set(LinkNode.class, new LinkSpans()).set(ThematicBreakNode.class, new ThematicBreakSpans());
    }

    @Override // markdown.BasePlugin
    public void configureRenderer(Renderer.Builder builder) {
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

    @Override // markdown.BasePlugin
    public void onSetText(TextView textView, Spanned markdown) {
        // Measuring runs before binding, and binding happens only for Spannable text.
        SpanMeasure.measure(textView, markdown);
        if (markdown instanceof Spannable) {
            TextViewSpanBinder.bind((Spannable) markdown, textView);
        }
    }

    /**
     * Returns this for chaining. Processors cannot be removed once added.
     */
    public MarkdownCorePlugin addTextProcessor(TextProcessor textProcessor) {
        this.textProcessors.add(textProcessor);
        return this;
    }
}
