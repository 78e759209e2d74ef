/*
 * Pairs a time slot label with an int flag; slotFlag defaults to 0 and accepts any int, since no
 * range is checked.
 */
package mail.army.echs.appointment.Model;

public class MorningTime {
    String timeSlot;
    int slotFlag;

    public int getSlotFlag() {
        return slotFlag;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setSlotFlag(int slotFlag) {
        this.slotFlag = slotFlag;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }
}
