/*
 * Base for single-character emphasis delimiters. It returns its symbol from both peekChar and
 * readChar, decides how many delimiter characters a pair may use, and wraps the nodes between two
 * list positions in a new single or double node.
 */
package delimiter;

import tree.DoubleNode;
import tree.Node;
import tree.NodeList;
import tree.SingleNode;
import text.TextCursor;
import text.TextSource;

public abstract class AbstractDelimiter implements TextCursor {

	private final char symbol;

	protected AbstractDelimiter(char symbol) {
		this.symbol = symbol;
	}

	// Number of delimiter characters to use: 2 or 1, or 0 when no match is allowed.
	@Override
	public int compare(TextSource left, TextSource right) {
		// This returns 0 only when three things hold: left is ready or right is complete,
		// right.count() is not a multiple of 3, and the sum of the counts is. For example, counts
		// 1 and 2 with left ready give 0. Otherwise it returns 2 when both lengths are at least 2.
		return !left.isReady() && !right.isComplete() || right.count() % 3 == 0 || (left.count() +
				right.count()) % 3 != 0 ? left.length() >= 2 &&
				right.length() >= 2 ? 2 : 1 : 0;

	}

	@Override
	public char peekChar() {
		return symbol;
	}

	@Override
	public int position() {
		return 1;
	}

	@Override
	public char readChar() {
		return symbol;
	}

	@Override
	public void copyRange(NodeList targetList, NodeList srcList, int type) {
		String symbolStr = String.valueOf(readChar());
		// type 1 builds a node holding one symbol; any other value builds a node holding the
		// symbol twice, for example "**".
		Node parent = type == 1
				? new SingleNode(symbolStr)
				: new DoubleNode(symbolStr + symbolStr);
		Node current = targetList.getNext();
		while (current != null && current != srcList) {
			// next is saved before appendChild moves current, so the walk continues along the
			// original sibling order up to, but not including, srcList.
			Node next = current.getNext();
			parent.appendChild(current);
			current = next;
		}
		targetList.insertAfter(parent);
	}
}
