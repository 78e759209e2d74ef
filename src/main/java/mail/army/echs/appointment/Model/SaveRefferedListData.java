/*
 * Wraps one nameId string, which toString returns as it is.
 */
package mail.army.echs.appointment.Model;

public class SaveRefferedListData {

    String nameId;

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    @Override
    public String toString() {
        // An unset nameId makes this return null itself, not the text null.
        return nameId;
    }
}
