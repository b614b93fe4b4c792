/*
 * Holds one reservation board cell: the employee, the reservation it shows, two numeric statuses
 * and a set of boolean flags, all with plain accessors and no logic tying them together.
 */
package formal.bean;

/** Cell of the reservation board. */
public class Reve {
    /**
     * An int here, where the other beans keep ids as strings; it reads 0 until set.
     */
    private int employeeId;
    private String employeeName;
    /**
     * Reservation id and time both stay null until set; nothing checks that a time goes with an
     * id.
     */
    private String reservationId;
    private String reservationTime;
    private String text;
    /**
     * Both status fields read 0 until set, and nothing limits them to a range.
     */
    private int firstStatus;
    private int twoStatus;
    /**
     * Each flag reads false until set, so a fresh cell is not appointed, not reservable, not
     * started and not confirmed as arrived.
     */
    private boolean appoint;
    private boolean canReserve;
    private boolean start;
    private boolean twoStart;
    private boolean confrimArrive;
    private boolean canvs;

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getFirstStatus() {
        return firstStatus;
    }

    public void setFirstStatus(int firstStatus) {
        this.firstStatus = firstStatus;
    }

    public int getTwoStatus() {
        return twoStatus;
    }

    public void setTwoStatus(int twoStatus) {
        this.twoStatus = twoStatus;
    }

    public boolean isAppoint() {
        return appoint;
    }

    public void setAppoint(boolean appoint) {
        this.appoint = appoint;
    }

    public boolean isCanReserve() {
        return canReserve;
    }

    public void setCanReserve(boolean canReserve) {
        this.canReserve = canReserve;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isTwoStart() {
        return twoStart;
    }

    public void setTwoStart(boolean twoStart) {
        this.twoStart = twoStart;
    }

    /**
     * Named with get rather than is, unlike the other flag getters, so callers must use this exact
     * spelling.
     */
    public boolean getConfrimArrive() {
        return confrimArrive;
    }

    public void setConfrimArrive(boolean confrimArrive) {
        this.confrimArrive = confrimArrive;
    }

    public void setCanvs(boolean canvs) {
        this.canvs = canvs;
    }
}
