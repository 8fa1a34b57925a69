/*
 * Holds an IV, salt and encrypted payload as byte arrays; the getters return the stored arrays
 * themselves, not copies.
 */
package User;

public class EncryptedHdAgentBean {
    public static final int TYPE = 1;

    private final byte[] SALT;
    private final byte[] IV;
    private final byte[] ENCRYPTED_HD_AGENT_BEAN;

    /**
     * Order is IV, salt, payload; swapping the first two still compiles.
     */
    public EncryptedHdAgentBean(byte[] iv, byte[] salt, byte[] encryptedHdAgentBean){
        SALT = salt;
        ENCRYPTED_HD_AGENT_BEAN = encryptedHdAgentBean;
        IV = iv;
    }

    public byte[] getSalt(){
        return SALT;
    }

    public byte[] getIv(){
        return IV;
    }

    public byte[] getEncryptedHdAgentBean(){
        return ENCRYPTED_HD_AGENT_BEAN;
    }

}
