/*
 * Holds one message record as five private strings: message, guest id, host id, status and date,
 * each with a plain getter and setter. The date is kept as text, so ordering or comparing
 * notifications needs parsing elsewhere.
 */
package mail.army.echs.appointment.Model;

public class Notification {

        private String stringMessage;
        private String stringGuestUserID;
        private String HostUserID;
        private String stringStatus;
        private String stringDate;

    public String getHostUserID() {
        return HostUserID;
    }

    public String getStringDate() {
        return stringDate;
    }

    public String getStringGuestUserID() {
        return stringGuestUserID;
    }

    public String getStringMessage() {
        return stringMessage;
    }

    public String getStringStatus() {
        return stringStatus;
    }

    public void setHostUserID(String hostUserID) {
        // No this. qualifier is needed because the field HostUserID and the parameter hostUserID
        // differ in case.
        HostUserID = hostUserID;
    }

    public void setStringDate(String stringDate) {
        this.stringDate = stringDate;
    }

    public void setStringGuestUserID(String stringGuestUserID) {
        this.stringGuestUserID = stringGuestUserID;
    }

    public void setStringMessage(String stringMessage) {
        this.stringMessage = stringMessage;
    }

    public void setStringStatus(String stringStatus) {
        this.stringStatus = stringStatus;
    }
}
