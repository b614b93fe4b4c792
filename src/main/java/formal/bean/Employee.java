/*
 * Holds an employee's id, name and number as three strings read and written through plain getters
 * and setters; nothing is checked or derived, and each field stays null until its setter runs.
 */
package formal.bean;

/** Employee found by the employee search. */
public class Employee {
    private String employeeId;
    private String employeeName;
    private String employeeNo;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }
}
