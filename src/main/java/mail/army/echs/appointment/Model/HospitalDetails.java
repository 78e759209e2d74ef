/*
 * Wraps a single name string behind a getter and setter.
 */
package mail.army.echs.appointment.Model;

public class HospitalDetails {

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
