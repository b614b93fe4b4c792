/*
 * A mutable bean for a member returned by a search. HomeAdapter and MemberAdapter show name, cno
 * and memberTypeName in their rows.
 */
package formal.bean;

/** Member found by a member search. */
public class Customer {
    private String cId;
    private String cno;
    private String name;
    /**
     * memberType and memberTypeName are set separately, and nothing here keeps them consistent;
     * the rows show only the name.
     */
    private String memberType;
    private String memberTypeName;
    /**
     * img can be set here, but this class has no getter for it.
     */
    private String img;

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getCno() {
        return cno;
    }

    public void setCno(String cno) {
        this.cno = cno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    public void setMemberTypeName(String memberTypeName) {
        this.memberTypeName = memberTypeName;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
