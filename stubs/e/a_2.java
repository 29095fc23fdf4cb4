// Stand-in for the consent SDK's debug settings, which are not served here.
package e;

import android.content.Context;

public class a_2 {

    public static class a_3 {
        public a_3(Context context) {
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
