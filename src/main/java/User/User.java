/*
 * Common view of a user: type code, display name and id.
 */
package User;

public interface User {

    public int getType();

    public String getDisplayName();

    public String getId();
}
