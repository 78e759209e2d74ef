/*
 * Holds a name, a relation and a key string together with a selection flag that callers change
 * through setSelected and read through isSelected.
 */
package mail.army.echs.appointment.Model;

public class ConformationDataRetriver {

    String name,relations,primaryKey;
    /**
     * Starts false for every new instance until setSelected(true) is called.
     */
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getRelations() {
        return relations;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setRelations(String relations) {
        this.relations = relations;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
