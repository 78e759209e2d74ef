/*
 * Holds a rank's name, id and abbreviation as package-private strings and joins them in toString.
 */
package mail.army.echs.appointment.Model;

public class RankDetails {
    String rankName;
    String rankId;
    String rankAbbreviation;

    public String getRankId() {
        return rankId;
    }

    public String getRankAbbreviation() {
        return rankAbbreviation;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }

    public void setRankAbbreviation(String rankAbbreviation) {
        this.rankAbbreviation = rankAbbreviation;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    @Override
    public String toString() {
        // The order is name, id, then abbreviation with "//" separators, so "X", "1", "Y" gives
        // "X//1//Y"; an unset field prints as null.
        return rankName +"//"+rankId+"//"+rankAbbreviation;
    }
}
