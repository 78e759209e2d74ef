/*
 * Groups a title with a list of ConformationDataRetriver entries.
 */
package mail.army.echs.appointment.Model;

import java.util.ArrayList;

public class SectionDataModel {
    private String Title;
    private ArrayList<ConformationDataRetriver> conformationDataRetrivers;

    public ArrayList<ConformationDataRetriver> getConformationDataRetrivers() {
        return conformationDataRetrivers;
    }

    public String getTitle() {
        return Title;
    }

    public void setConformationDataRetrivers(ArrayList<ConformationDataRetriver> conformationDataRetrivers) {
        // Stores the caller's list reference, not a copy, so later changes through either
        // reference show in both; the getter returns that same list.
        this.conformationDataRetrivers = conformationDataRetrivers;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
