/*
 * Holds one dependent's personal details as mutable fields, each exposed through a plain getter
 * and setter pair that does no validation or conversion. Every value except physically is a
 * String, so dates, income and identifiers are kept as given text. A new instance starts with each
 * String null and physically at 0.
 */
package mail.army.echs.appointment.Model;

public class AccountDependent {

    /**
     * All ten text fields start null and keep whatever the setters receive, including null or
     * empty strings; no format is checked for dateOfBirth, income or pan.
     */
    private String firstName,middleName,lastName,pan,gender,dateOfBirth,marrageStatus,income,aAdharNo,relation;
    /**
     * An int that defaults to 0 until setPhysically is called; any int value is accepted, since no
     * range is checked.
     */
    private int physically;

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getMarrageStatus() {
        return marrageStatus;
    }

    public void setMarrageStatus(String marrageStatus) {
        this.marrageStatus = marrageStatus;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public int getPhysically() {
        return physically;
    }

    public void setPhysically(int physically) {
        this.physically = physically;
    }

    public String getaAdharNo() {
        return aAdharNo;
    }

    public void setaAdharNo(String aAdharNo) {
        this.aAdharNo = aAdharNo;
    }
}
