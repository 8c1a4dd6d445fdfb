package app.ui.style;

import render.Renderer;

import ast.Node;

public class RenderVisitor implements Renderer.Visitor<Node> {

    @Override
    public void visit(Renderer renderer, Node node) {
        renderer.blockStart(node);
        // Spans for this node start at this offset, taken after blockStart and before the
        // children.
        int length = renderer.length();
        renderer.visitChildren(node);
        renderer.setSpansForNode(node, length);
        renderer.blockEnd(node);
    }
}
