package api;

/**
 * The error body of the chat API: {"error": {"message": ..., "type": ...}}.
 */
public class ErrorResponse {
    public Error error;

    public static class Error {
        public String message;
        public String type;
    }
}
