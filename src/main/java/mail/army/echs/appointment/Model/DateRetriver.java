/*
 * Stores three day-related strings with plain accessors; the fields are package-private, so
 * classes in the same package can also read or write them directly.
 */
package mail.army.echs.appointment.Model;

public class DateRetriver {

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
