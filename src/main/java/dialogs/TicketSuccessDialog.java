package dialogs;

/**
 * Shown when a connect grants a live ticket: an info dialog (title, message, OK).
 */
public class TicketSuccessDialog extends InfoDialog {
}
