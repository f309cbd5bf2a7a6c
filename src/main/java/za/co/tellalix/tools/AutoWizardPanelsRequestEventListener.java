/*
 * Callback taking an AutoWizardPanels request event type plus any number of untyped data
 * arguments.
 */
package za.co.tellalix.tools;

interface AutoWizardPanelsRequestEventListener {
	void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType autoWizardPanelsRequestEventType,
			Object... data);
}
