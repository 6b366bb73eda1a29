/*
 * Base response with a numeric result Code and an optional Text; subclasses read these protected
 * fields.
 */
package md.qsystems.android.fointeraction.fo.domain.response;

public class JSONResponse {
    protected int Code;
    protected String Text = null;

    public void setCode(int code) {
        Code = code;
    }

    public void setText(String text) {
        Text = text;
    }
}
