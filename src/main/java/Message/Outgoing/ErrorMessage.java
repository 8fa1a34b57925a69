package Message.Outgoing;

import Exception.ErrorCode;
import Exception.ErrorDesc;
import Exception.ServerException;

import com.google.gson.JsonObject;

public class ErrorMessage {

    /**
     * Generates error message to send to client
     * @param error
     * @return
     */
    public static String generateResponse(ServerException error){
        //create error response object with error code and description

        ErrorCode errorCode = error.getError();
        // Both the numeric code and the text come from ErrorDesc built from the exception's
        // ErrorCode.
        ErrorDesc errorMessage = new ErrorDesc(errorCode);
        int code = errorMessage.getErrorCode();
        String errorMsg = errorMessage.getDescription();

        // Shape is {"error":{"id":<code>,"msg":"<text>"}}, and id is sent as a JSON number.
        JsonObject errorResponse = new JsonObject();
        errorResponse.addProperty("id", code);
        errorResponse.addProperty("msg", errorMsg);

        JsonObject respsonse = new JsonObject();
        respsonse.add("error", errorResponse);

        return respsonse.toString();
    }

}
