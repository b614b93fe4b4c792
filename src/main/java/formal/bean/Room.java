/*
 * Pairs a room id with its name, two strings behind plain accessors with no checks.
 */
package formal.bean;

/** Room that can be reserved. */
public class Room {
    private String roomId;
    private String roomName;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
