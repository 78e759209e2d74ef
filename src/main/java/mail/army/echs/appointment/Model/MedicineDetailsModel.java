/*
 * Holds one medicine line as six package-private strings, each set and read through plain
 * accessors. Dosage, days and repeated are text rather than numbers, so no arithmetic or range
 * check happens here, and any field left unset reads as null.
 */
package mail.army.echs.appointment.Model;

public class MedicineDetailsModel {
    String medicine;
    String dosage;
    /**
     * Kept as text, so a value such as "5" must be parsed by the caller before it can be used as a
     * count.
     */
    String days;
    String instructions;
    String quality;
    String repeated;

    public String getDays() {
        return days;
    }

    public String getDosage() {
        return dosage;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getMedicine() {
        return medicine;
    }

    public String getQuality() {
        return quality;
    }

    public String getRepeated() {
        return repeated;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRepeated(String repeated) {
        this.repeated = repeated;
    }
}
