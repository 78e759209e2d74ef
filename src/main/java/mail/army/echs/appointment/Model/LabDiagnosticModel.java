/*
 * Holds three string fields about a lab test: its name, a condition and a status. Each has a plain
 * getter and setter with no checks, so any field may be null until it is set.
 */
package mail.army.echs.appointment.Model;

public class LabDiagnosticModel {
    private String testName;
    private String condition;
    private String testStatus;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }
}
