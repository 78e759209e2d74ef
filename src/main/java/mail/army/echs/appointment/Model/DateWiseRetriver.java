/*
 * Mirrors DateRetriver field for field: three package-private strings with plain getters and
 * setters, none of which transform or check the value they store.
 */
package mail.army.echs.appointment.Model;

public class DateWiseRetriver {
    String day,dayName,dayOfWeek;

    public String getDay() {
        return day;
    }

    public String getDayName() {
        return dayName;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
