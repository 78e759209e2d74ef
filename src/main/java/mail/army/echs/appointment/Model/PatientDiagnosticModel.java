/*
 * Holds one diagnostic record as seven package-private strings, each with a getter and setter that
 * pass the value through unchanged.
 */
package mail.army.echs.appointment.Model;

public class PatientDiagnosticModel {

    /**
     * Readings such as temperature, pulserate, bloodpressure and weight are text, so their units
     * and number formats are whatever the setter received; nextvisiit is also text rather than a
     * date, and every field starts null.
     */
    String disease,temperature,pulserate,bloodpressure,weight,
            nextvisiit,dg_report;

    public String getBloodpressure() {
        return bloodpressure;
    }

    /**
     * Returns dg_report exactly as set; the underscore in the field name carries into the
     * getDg_report and setDg_report names.
     */
    public String getDg_report() {
        return dg_report;
    }

    public String getDisease() {
        return disease;
    }

    public String getNextvisiit() {
        return nextvisiit;
    }

    public String getPulserate() {
        return pulserate;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeight() {
        return weight;
    }

    public void setBloodpressure(String bloodpressure) {
        this.bloodpressure = bloodpressure;
    }

    public void setDg_report(String dg_report) {
        this.dg_report = dg_report;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public void setNextvisiit(String nextvisiit) {
        this.nextvisiit = nextvisiit;
    }

    public void setPulserate(String pulserate) {
        this.pulserate = pulserate;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
