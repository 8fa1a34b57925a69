package User;

public interface User_2 {

    /**
     * Type code: CustomerBean returns 0, HdAgentBean returns 1.
     */
    public int getType();

    public String getDisplayName();

    public String getId();
}
