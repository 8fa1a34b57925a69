/*
 * Immutable customer User whose id and display name are fixed at construction and returned as
 * given.
 */
package User;

public class CustomerBean implements User {
    /**
     * Type code returned by getType, distinct from HdAgentBean's 1.
     */
    public static final int TYPE = 0;

    private final String ID;
    private final String DISPLAY_NAME;

    public CustomerBean(String id, String displayName){
        ID = id;
        DISPLAY_NAME = displayName;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getId() {
        return ID;
    }
}
