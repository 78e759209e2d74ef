/*
 * Holds one appointment history entry: appointment, doctor, person name, phone, relation and
 * clinic details as Strings plus three float ratings, each with a getter and setter that store and
 * return the value unchanged. The doctor rating exists twice, once as the String doctorRatting and
 * once as the float docRating, and nothing here keeps the two in step, so a caller updating one
 * must set the other itself.
 */
package mail.army.echs.appointment.Model;

public class HistoryList {

    private String appointmentId;
    /**
     * mStatus keeps the status as free text; no set of allowed values is enforced.
     */
    private String doctorName,doctorRatting,mStatus;
    private String profilePic;
    /**
     * The date and the two slot values are separate unparsed strings, so nothing ties appTimeSlot
     * to appSlot or either of them to appDate.
     */
    private String appDate,appTimeSlot,appSlot;
    private String firstName,middleName,lastName,phnumber,relation;
    private String pccCode,mPolyclinicName;
    /**
     * Each float defaults to 0.0f until set, which reads the same as an explicit rating of zero;
     * OsiRating starts with a capital letter yet is reached through getOsiRating and setOsiRating.
     */
    private float docRating,clinicRating,OsiRating;

    public String getAppDate() {
        return appDate;
    }

    public String getAppSlot() {
        return appSlot;
    }

    public String getAppTimeSlot() {
        return appTimeSlot;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public float getClinicRating() {
        return clinicRating;
    }

    public float getDocRating() {
        return docRating;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorRatting() {
        return doctorRatting;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public float getOsiRating() {
        return OsiRating;
    }

    public String getPccCode() {
        return pccCode;
    }

    public String getPhnumber() {
        return phnumber;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getRelation() {
        return relation;
    }

    public String getmPolyclinicName() {
        return mPolyclinicName;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setAppDate(String appDate) {
        this.appDate = appDate;
    }

    public void setAppSlot(String appSlot) {
        this.appSlot = appSlot;
    }

    public void setAppTimeSlot(String appTimeSlot) {
        this.appTimeSlot = appTimeSlot;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setClinicRating(float clinicRating) {
        this.clinicRating = clinicRating;
    }

    public void setDocRating(float docRating) {
        this.docRating = docRating;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorRatting(String doctorRatting) {
        this.doctorRatting = doctorRatting;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setOsiRating(float osiRating) {
        // The parameter osiRating and the field OsiRating differ only in case, so they are
        // distinct variables and this assignment writes the field.
        this.OsiRating = osiRating;
    }

    public void setPccCode(String pccCode) {
        this.pccCode = pccCode;
    }

    public void setPhnumber(String phnumber) {
        this.phnumber = phnumber;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setmPolyclinicName(String mPolyclinicName) {
        this.mPolyclinicName = mPolyclinicName;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }
}
