/*
 * Pairs a location name with its ID; the name field is spelled locationNme, and its accessors
 * getLocationNme and setLocationNme keep that spelling.
 */
package mail.army.echs.appointment.Model;

public class RegisterLocationRetriver {

    String locationNme,locationID;

    public String getLocationID() {
        return locationID;
    }

    public String getLocationNme() {
        return locationNme;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public void setLocationNme(String locationNme) {
        this.locationNme = locationNme;
    }
}
