package mail.army.echs.appointment.Model;

/**
 * Holds a rank name, key and abbreviation as text.
 */
public class RankDetails {
    String strrName;
    String pkIntraInkd;
    String strrAbb;

    public String getPkIntraInkd() {
        return pkIntraInkd;
    }

    public String getStrrAbb() {
        return strrAbb;
    }

    public String getStrrName() {
        return strrName;
    }

    public void setPkIntraInkd(String pkIntraInkd) {
        this.pkIntraInkd = pkIntraInkd;
    }

    public void setStrrAbb(String strrAbb) {
        this.strrAbb = strrAbb;
    }

    public void setStrrName(String strrName) {
        this.strrName = strrName;
    }

    /**
     * Prints name, key and abbreviation joined by a double slash; a null field prints as null.
     */
    @Override
    public String toString() {
        return strrName +"//"+pkIntraInkd+"//"+strrAbb;
    }
}
