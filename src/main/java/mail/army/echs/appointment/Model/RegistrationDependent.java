/*
 * Holds one dependent's details as ten private strings and one int, each with a getter and setter
 * that store and return values unchanged. The fields and accessor names match AccountDependent,
 * but the two classes share no type, so moving a value between them means copying it field by
 * field.
 */
package mail.army.echs.appointment.Model;

public class RegistrationDependent {

    /**
     * The text fields start null and accept any string; dateOfBirth and income are neither parsed
     * nor range-checked.
     */
    private String firstName,middleName,lastName,pan,gender,dateOfBirth,marrageStatus,income,aAdharNo,relation;
    /**
     * Defaults to 0 and takes any int through setPhysically.
     */
    private int physically;

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getIncome() {
        return income;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMarrageStatus() {
        return marrageStatus;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getPan() {
        return pan;
    }

    public int getPhysically() {
        return physically;
    }

    public String getRelation() {
        return relation;
    }

    public String getaAdharNo() {
        return aAdharNo;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMarrageStatus(String marrageStatus) {
        this.marrageStatus = marrageStatus;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPhysically(int physically) {
        this.physically = physically;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setaAdharNo(String aAdharNo) {
        this.aAdharNo = aAdharNo;
    }
}
