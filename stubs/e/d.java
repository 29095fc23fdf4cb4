// Stand-in for the consent SDK's request parameters, which are not served here.
package e;

public class d {

    public static class a_2 {
        public a_2 b(e.a_2 debugSettings) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
