package dialogs;

/**
 * The live-show notice: an info dialog (title, message, OK).
 */
public class InfoDialog2 extends InfoDialog {
}
