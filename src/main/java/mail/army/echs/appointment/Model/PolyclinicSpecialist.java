/*
 * Ties a specialist to a polyclinic and a city by keeping a name and an id for each side: pcCode
 * and polyId for the clinic, cityName and cityId, and specialistName and specialistId. Nothing
 * checks that a name matches its id, so callers must set each pair together.
 */
package mail.army.echs.appointment.Model;

public class PolyclinicSpecialist {

    private String pcCode,polyId,cityName,cityId,specialistName,specialistId;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPcCode() {
        return pcCode;
    }

    public String getPolyId() {
        return polyId;
    }

    public String getSpecialistId() {
        return specialistId;
    }

    public String getSpecialistName() {
        return specialistName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setPcCode(String pcCode) {
        this.pcCode = pcCode;
    }

    public void setPolyId(String polyId) {
        this.polyId = polyId;
    }

    public void setSpecialistId(String specialistId) {
        this.specialistId = specialistId;
    }

    public void setSpecialistName(String specialistName) {
        this.specialistName = specialistName;
    }
}
