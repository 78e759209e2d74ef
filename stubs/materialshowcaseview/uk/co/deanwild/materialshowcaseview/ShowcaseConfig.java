/*
 * Stand-in for the MaterialShowcaseView library (see MaterialShowcaseView.java): settings shared by
 * the items of a sequence.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
