/*
 * Holds one custom intent action string constant.
 */
package zalmelio.quickeyboard.actionsheet;

public class CustomActions {
	public static final String COMMUNICATION_ACTION = "com.horribile.tips.action.COMMUNICATION";
}
