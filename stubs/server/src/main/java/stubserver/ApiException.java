package stubserver;

/** A failing answer: its code goes to ReturnCode and its message to msg, which the app shows. */
public class ApiException extends RuntimeException {
    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
