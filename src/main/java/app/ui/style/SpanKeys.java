/*
 * Declares typed Markwon Prop keys, identified by string names, for list item kind, bullet level,
 * ordered number, heading level, link destination, tight-paragraph flag and code-block info, plus
 * the enum for list item kind.
 */
package app.ui.style;

import io.noties.markwon.Prop;

public abstract class SpanKeys {
    /**
     * Holds a ListType value, BULLET or ORDERED.
     */
    public static final Prop<ListType> listItemType = Prop.of("list-item-type");
    public static final Prop<Integer> bulletListItemLevel = Prop.of("bullet-list-item-level");
    public static final Prop<Integer> orderedListItemNumber = Prop.of("ordered-list-item-number");
    public static final Prop<Integer> headingLevel = Prop.of("heading-level");
    public static final Prop<String> linkDestination = Prop.of("link-destination");
    /**
     * True when a paragraph sits in a tight list's item.
     */
    public static final Prop<Boolean> paragraphIsInTightList = Prop.of("paragraph-is-in-tight-list");
    public static final Prop<String> codeBlockInfo = Prop.of("code-block-info");

    /**
     * The two kinds of list item that listItemType can hold.
     */
    public enum ListType {
        BULLET,
        ORDERED
    }
}
