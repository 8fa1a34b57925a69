/*
 * Declares the type tag that every message implementation reports, with each MessageType carrying
 * a fixed integer from 101 to 110 that the enum's getType exposes.
 */
package Message;

public interface Message {
    enum MessageType {
        PING(101),
        AUTHENTICATION(102),
        SMS_MESSAGE(103),
        END_CONVERSATION(104),
        LOGOUT(105),
        HD_AGENT_LIST_REQUEST(106),
        SMS_HD(107),
        READY_TO_ACCEPT(108),
        TRANSFER_REQUEST(109),
        GET_HELP_REQUEST(110);


        private final int _type;

        MessageType(int type){
            this._type = type;
        }

        public int getType() {
            return this._type;
        }
    }
    MessageType getType();
}
