// Stand-in for the uk.co.deanwild materialshowcaseview help-overlay library, which is not served
// here: only the members this app calls, written from its callers.
package uk.co.deanwild.materialshowcaseview;

/**
 * Told when a MaterialShowcaseView appears on screen and when it is dismissed.
 */
public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
