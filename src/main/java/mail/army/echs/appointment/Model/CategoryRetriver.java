/*
 * Carries three text values through plain accessors and joins them into one string in toString.
 */
package mail.army.echs.appointment.Model;

public class CategoryRetriver {

    String forceType,forcetypebbr,forceCategory;

    public String getForceCategory() {
        return forceCategory;
    }

    public String getForceType() {
        return forceType;
    }

    public String getForcetypebbr() {
        return forcetypebbr;
    }

    public void setForceCategory(String forceCategory) {
        this.forceCategory = forceCategory;
    }

    public void setForceType(String forceType) {
        this.forceType = forceType;
    }

    public void setForcetypebbr(String forcetypebbr) {
        this.forcetypebbr = forcetypebbr;
    }

    @Override
    public String toString() {
        // Joins forceType, forcetypebbr and forceCategory in that order with "//" between them, so
        // "A", "B", "C" gives "A//B//C"; an unset field appears as the text null.
        return forceType +"//"+forcetypebbr+"//"+forceCategory;
    }
}
