/*
 * Pairs a force name with its id string; both package-private fields start null and pass through
 * the accessors unchanged.
 */
package mail.army.echs.appointment.Model;

public class ForceDataRetriver {
    String forceName,forceId;

    public String getForceId() {
        return forceId;
    }

    public String getForceName() {
        return forceName;
    }

    public void setForceId(String forceId) {
        this.forceId = forceId;
    }

    public void setForceName(String forceName) {
        this.forceName = forceName;
    }
}
