/*
 * Renders a node as a block: marks its start, records the output length, renders its children,
 * spans that range, then marks its end.
 */
package app.ui.style;

import io.noties.markwon.MarkwonVisitor;

import org.commonmark.node.Node;

public class RenderVisitor implements MarkwonVisitor.NodeVisitor<Node> {

    @Override
    public void visit(MarkwonVisitor renderer, Node node) {
        renderer.blockStart(node);
        int length = renderer.length();
        renderer.visitChildren(node);
        renderer.setSpansForNode(node, length);
        renderer.blockEnd(node);
    }
}
