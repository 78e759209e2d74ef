/*
 * Holds a polyclinic's name, pcCode and polyID as private strings with plain accessors; the three
 * are independent, so setting one never updates another.
 */
package mail.army.echs.appointment.Model;

public class PolyclinicLocation {

    private String polyclinicName,pcCode,polyID;

    public String getPcCode() {
        return pcCode;
    }

    public String getPolyID() {
        return polyID;
    }

    public String getPolyclinicName() {
        return polyclinicName;
    }

    public void setPcCode(String pcCode) {
        this.pcCode = pcCode;
    }

    public void setPolyID(String polyID) {
        this.polyID = polyID;
    }

    public void setPolyclinicName(String polyclinicName) {
        this.polyclinicName = polyclinicName;
    }
}
