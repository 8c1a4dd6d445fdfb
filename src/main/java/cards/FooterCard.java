package cards;

/**
 * The last card of the home list, with no item.
 */
public class FooterCard extends HomeCard<Void> {
    public FooterCard() {
        super(null);
    }
}
