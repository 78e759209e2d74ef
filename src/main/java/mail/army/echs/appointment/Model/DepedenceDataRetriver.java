/*
 * Holds a person's three name parts and two relation strings, with accessors that store and return
 * the values unchanged.
 */
package mail.army.echs.appointment.Model;

public class DepedenceDataRetriver {

    /**
     * Package-private and null until set; idsRelation and mRelation are independent fields, so
     * setting one leaves the other as it was.
     */
    String firstname,middleName,lastName,idsRelation,mRelation;

    public String getFirstname() {
        return firstname;
    }

    public String getIdsRelation() {
        return idsRelation;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getmRelation() {
        return mRelation;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setIdsRelation(String idsRelation) {
        this.idsRelation = idsRelation;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setmRelation(String mRelation) {
        this.mRelation = mRelation;
    }
}
