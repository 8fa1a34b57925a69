package Message.Outgoing;

import com.google.gson.JsonObject;

public class TransferResponse {

    private final static String TRANSFER_RESPONSE = "transferResponse";

    /**
     * Serialize valid response back to HD agent once transfer occurs
     *
     * @return
     */
    public static String generateHdResponse() {
        // No data beyond the flag. This always returns {"transferResponse":true}.
        JsonObject transferResponse = new JsonObject();
        transferResponse.addProperty(TRANSFER_RESPONSE, true);
        return transferResponse.toString();
    }

}
