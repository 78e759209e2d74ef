/*
 * Holds one doctor record as fifteen private String fields, each read and written through its own
 * getter and setter without parsing or checks. Values such as ratting, mobileNumber and profilePic
 * stay as raw text, so converting them to numbers or images is left to callers.
 */
package mail.army.echs.appointment.Model;

public class DoctorList {

    /**
     * All fourteen start null; ratting is a String, so any rating arithmetic needs a parse that
     * this class never performs.
     */
    private String docName,docCategory,docId,docCode,mobileNumber,emailId,pcCode,docType,address,cityName,qualification,ratting,specialistName,mHospitalName;
    /**
     * Declared apart from the others but handled the same way: stored and returned exactly as set.
     */
    private String profilePic;

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDocCategory() {
        return docCategory;
    }

    public String getDocCode() {
        return docCode;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocType() {
        return docType;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPcCode() {
        return pcCode;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getQualification() {
        return qualification;
    }

    /**
     * Returns the rating text as stored, not a number, and null if setRatting was never called.
     */
    public String getRatting() {
        return ratting;
    }

    public String getSpecialistName() {
        return specialistName;
    }

    /**
     * The accessor names keep the field's lowercase m prefix, giving getmHospitalName rather than
     * getMHospitalName, so callers must use this exact spelling.
     */
    public String getmHospitalName() {
        return mHospitalName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDocCategory(String docCategory) {
        this.docCategory = docCategory;
    }

    public void setDocCode(String docCode) {
        this.docCode = docCode;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPcCode(String pcCode) {
        this.pcCode = pcCode;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setRatting(String ratting) {
        this.ratting = ratting;
    }

    public void setSpecialistName(String specialistName) {
        this.specialistName = specialistName;
    }

    public void setmHospitalName(String mHospitalName) {
        this.mHospitalName = mHospitalName;
    }
}
