package formal.bean;

/** Time slot; isSelect marks the chosen ones. */
public class TimeQuantum {
    public boolean isSelect;
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
