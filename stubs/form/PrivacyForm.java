// Stand-in for the consent SDK's privacy form, which is not served here.
package form;

public class PrivacyForm {
}
