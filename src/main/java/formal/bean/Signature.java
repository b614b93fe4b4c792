/*
 * Holds one consumption in the signature list: its sequence number and id, the member's name,
 * number, phone, level and face image, the beauticians and sales person, and a time. All ten
 * fields are strings with plain accessors, each null until set.
 */
package formal.bean;

/** Consumption waiting for or having a signature. */
public class Signature {
    private String sno;
    private String consumeId;
    private String memberName;
    private String memberNo;
    private String memberTel;
    private String memberLevel;
    /**
     * The face image is a string reference, not image data.
     */
    private String faceImage;
    /**
     * Beauticians and sales person are single strings, not lists, so several names must already be
     * joined into one value.
     */
    private String beauties;
    private String saler;
    /**
     * The time is text in whatever format it was given; sorting by it compares characters, not
     * dates.
     */
    private String time;

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getConsumeId() {
        return consumeId;
    }

    public void setConsumeId(String consumeId) {
        this.consumeId = consumeId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getMemberTel() {
        return memberTel;
    }

    public void setMemberTel(String memberTel) {
        this.memberTel = memberTel;
    }

    public String getMemberLevel() {
        return memberLevel;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public String getBeauties() {
        return beauties;
    }

    public void setBeauties(String beauties) {
        this.beauties = beauties;
    }

    public String getSaler() {
        return saler;
    }

    public void setSaler(String saler) {
        this.saler = saler;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
