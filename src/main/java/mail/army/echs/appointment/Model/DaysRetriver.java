/*
 * Wraps a single days string behind a getter and setter.
 */
package mail.army.echs.appointment.Model;

public class DaysRetriver {
    String days;

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
