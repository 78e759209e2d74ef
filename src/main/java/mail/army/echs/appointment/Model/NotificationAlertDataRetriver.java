/*
 * Holds one appointment alert as nine package-private strings covering ids, doctor and clinic
 * names, status, slot, date, time, pccode and appointment ids. Its accessors add an m prefix that
 * the fields lack, so getmDate reads date and setmStatus writes status.
 */
package mail.army.echs.appointment.Model;

public class NotificationAlertDataRetriver {
    /**
     * date, apptime and timeSlot are separate raw strings, so nothing keeps them consistent with
     * one another; ids and appointmentIds are also distinct fields.
     */
    String ids,doctorName,clinicName,status,timeSlot,date,apptime,pccode,appointmentIds;

    public String getmAppointmentIds() {
        return appointmentIds;
    }

    public String getmApptime() {
        return apptime;
    }

    public String getmClinicName() {
        return clinicName;
    }

    public String getmDate() {
        return date;
    }

    public String getmDoctorName() {
        return doctorName;
    }

    public String getmIds() {
        return ids;
    }

    public String getmPccode() {
        return pccode;
    }

    public String getmStatus() {
        return status;
    }

    public String getmTimeSlot() {
        return timeSlot;
    }

    public void setmAppointmentIds(String appointmentIds) {
        this.appointmentIds = appointmentIds;
    }

    public void setmApptime(String apptime) {
        this.apptime = apptime;
    }

    public void setmClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setmDate(String date) {
        this.date = date;
    }

    public void setmDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setmIds(String ids) {
        this.ids = ids;
    }

    public void setmPccode(String pccode) {
        this.pccode = pccode;
    }

    public void setmStatus(String status) {
        this.status = status;
    }

    public void setmTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }
}
