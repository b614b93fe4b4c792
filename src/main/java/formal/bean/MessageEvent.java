package formal.bean;

/** EventBus event: name is the tag, password the payload (often a row index as text). */
public class MessageEvent {
    public String name;
    public String password;

    public MessageEvent(String name, String password) {
        this.name = name;
        this.password = password;
    }
}
