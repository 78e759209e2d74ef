/*
 * Declares no fields or methods, so an instance carries no state.
 */
package mail.army.echs.appointment.Model;

public class DoctorWiseDate {
}
