// Stand-in for the consent SDK's form error, which is not served here: the app's ConsentError.
package e;

import app.consent.ConsentError;

public class e_2 extends ConsentError {

    public e_2(int errorCode, String message) {
        super(errorCode, message);
    }
}
