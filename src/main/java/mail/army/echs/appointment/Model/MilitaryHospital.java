/*
 * Pairs a name with an ids string; both fields are package-private and stay null until their
 * setters run.
 */
package mail.army.echs.appointment.Model;

public class MilitaryHospital {
    String name,ids;

    public String getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setName(String name) {
        this.name = name;
    }
}
